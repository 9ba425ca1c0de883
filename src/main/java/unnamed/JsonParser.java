/*
 * Checks that a byte array holds exactly one JSON value, using recursive descent with
 * backtracking. Instead of building objects, it reports each object member it finds to an optional
 * Listener as byte offsets into the array. parse resets the position and depth fields, parses one
 * value, and accepts only if nothing but whitespace follows. Each routine saves pos, tries its
 * grammar, and restores pos on failure so the caller can try the next alternative. byteAt returns
 * 0 past the end, so a zero byte acts as end of input everywhere.
 */
package unnamed;

public final class JsonParser {
    private final byte[] data;
    /**
     * pos is the read cursor shared by all routines. depth counts open objects and is passed to
     * the listener.
     */
    int pos;
    int depth;

    public interface Listener {
        /**
         * Called once per member after its value has been parsed, so members of a nested object
         * are reported before the member that contains them. keyStart to keyEnd spans the key
         * including its quotes. valueEnd is exclusive, and for object or array values it can
         * include whitespace after the closing bracket, because consume skips that whitespace.
         */
        void onMember(byte[] data, int keyStart, int keyEnd, int valueStart, int valueEnd, int depth);
    }

    public JsonParser(byte[] data) {
        this.data = data;
    }

    /**
     * An empty array fails, since the first byteAt gives 0 and no alternative matches. For
     * example, [1, 2] followed by spaces passes, while [1] x fails at the final check because x is
     * left over.
     */
    public final boolean parse(Listener listener) {
        pos = 0;
        depth = 0;
        skipWhitespace();
        if (!parseValue(listener)) {
            return false;
        }
        skipWhitespace();
        return byteAt(pos) == 0;
    }

    private void skipWhitespace() {
        while (true) {
            byte ch = byteAt(pos);
            // Past the end byteAt yields 0, so this return also ends the loop at the end of the
            // data.
            if (ch == 0) return;
            if (ch != 0x20 && ch != 0x09 && ch != 0x0D && ch != 0x0A) return;
            pos++;
        }
    }

    // Value: false, null, true, object, array, number, string
    private boolean parseValue(Listener listener) {
        // start marks where this value began; the number branch and the final failure both rewind
        // to it.
        int start = pos;
        boolean ok = false;
        int saved;

        // false
        saved = pos;
        if (byteAt(pos++) == 0x66 && byteAt(pos++) == 0x61 && byteAt(pos++) == 0x6C && byteAt(pos++) == 0x73 && byteAt(pos++) == 0x65) {
            ok = true;
        } else {
            pos = saved;
        }
        if (ok) return true;

        // null
        saved = pos;
        if (byteAt(pos++) == 0x6E && byteAt(pos++) == 0x75 && byteAt(pos++) == 0x6C && byteAt(pos++) == 0x6C) {
            ok = true;
        } else {
            pos = saved;
        }
        if (ok) return true;

        // true
        saved = pos;
        if (byteAt(pos++) == 0x74 && byteAt(pos++) == 0x72 && byteAt(pos++) == 0x75 && byteAt(pos++) == 0x65) {
            ok = true;
        } else {
            pos = saved;
        }
        if (ok) return true;

        // object: '{' member (',' member)* '}'
        saved = pos;
        ok = false;
        // depth is raised before members are parsed so that their onMember calls see the nested
        // level, for example 1 for the members of a top-level object.
        if (consume(listener, '{')) {
            depth++;
            // If there is no first member, the object must be empty. A trailing comma such as
            // {"a":1,} fails because the loop finds no member after the comma.
            if (!parseMember(listener)) {
                ok = consume(listener, '}');
            } else {
                // a ',' must be followed by another member
                boolean memberMissing = false;
                while (consume(listener, ',')) {
                    if (!parseMember(listener)) {
                        memberMissing = true;
                        break;
                    }
                }
                if (!memberMissing && consume(listener, '}')) {
                    ok = true;
                }
            }
        }
        if (ok) {
            depth--;
            return true;
        } else {
            pos = saved;
        }

        // array: '[' value (',' value)* ']'
        saved = pos;
        ok = false;
        if (consume(listener, '[')) {
            if (!parseValue(listener)) {
                ok = consume(listener, ']');
            } else {
                // a ',' must be followed by another value
                boolean valueMissing = false;
                while (consume(listener, ',')) {
                    if (!parseValue(listener)) {
                        valueMissing = true;
                        break;
                    }
                }
                if (!valueMissing && consume(listener, ']')) {
                    ok = true;
                }
            }
        }
        if (ok) {
            return true;
        } else {
            pos = saved;
        }

        // number: '-'? ([1-9][0-9]* | 0) ('.' [0-9]+)? ([eE][-+]?[0-9]+)?
        saved = pos;
        pos = start;
        ok = true;

        // Trace of -12.5e3: the minus is skipped, 1 starts the integer part and the loop takes 2,
        // the dot is followed by 5, then e and 3 form the exponent, leaving pos just past the 3.
        if (byteAt(pos) == 0x2D) {
            pos++;
        }

        // A single 0 ends the integer part, so for 01 only the 0 is parsed, and the leftover 1
        // makes the enclosing parse fail.
        byte onenine = byteAt(pos++);
        if (onenine == 0x30) {
            // nop
        } else if (0x31 <= onenine && onenine <= 0x39) {
            while (isDigit(byteAt(pos))) {
                pos++;
            }
        } else {
            ok = false;
        }

        // A dot needs at least one digit after it, so 1. is rejected and 1.5 is accepted.
        if (ok && byteAt(pos) == 0x2E) {
            pos++;
            if (isDigit(byteAt(pos++))) {
                while (isDigit(byteAt(pos))) {
                    pos++;
                }
            } else {
                ok = false;
            }
        }

        if (ok) {
            byte e = byteAt(pos);
            if (e == 0x65 || e == 0x45) {
                pos++;
                // The exponent's sign is optional: "1e5" and "1e+5" are both accepted.
                byte sign = byteAt(pos);
                if (sign == 0x2D || sign == 0x2B) {
                    pos++;
                }
                if (isDigit(byteAt(pos++))) {
                    while (isDigit(byteAt(pos))) {
                        pos++;
                    }
                } else {
                    ok = false;
                }
            }
        }

        if (ok) {
            return true;
        } else {
            pos = saved;
        }

        // string
        if (parseString(listener)) {
            return true;
        } else {
            pos = start;
        }

        // None of the forms matched, and pos is back at start so the caller can try its own
        // alternatives.
        return false;
    }

    // Member: string ':' value
    private boolean parseMember(Listener listener) {
        // On any failure pos returns to start, so the object branch can fall back to expecting a
        // closing brace.
        int start = pos;

        int keyStart = pos;
        if (parseString(listener)) {
            int keyEnd = pos;
            if (consume(listener, ':')) {
                int valueStart = pos;
                if (parseValue(listener)) {
                    int valueEnd = pos;
                    // A null listener turns parse into a pure syntax check.
                    if (listener != null) {
                        listener.onMember(data, keyStart, keyEnd, valueStart, valueEnd, depth);
                    }
                    return true;
                }
            }
        }

        pos = start;
        return false;
    }

    // String: '"' character* '"'
    // character = any byte except NUL, '"' and '\\'
    //           | '\\' followed by any byte except NUL
    private boolean parseString(Listener listener) {
        int start = pos;
        boolean ok;

        // Escapes are not decoded or checked beyond requiring a non-zero byte after the backslash,
        // so \q is accepted just like \n.
        if (byteAt(pos++) != 0x22) {
            ok = false;
        } else {
            boolean consumed;
            do {
                int c = pos;
                byte ch = byteAt(pos);
                if (ch != 0 && ch != 0x22 && ch != 0x5C) {
                    pos++;
                    consumed = true;
                } else if (byteAt(pos) != 0x5C) {
                    pos = c;
                    consumed = false;
                } else {
                    pos++;
                    if (byteAt(pos++) == 0) {
                        pos = c;
                        consumed = false;
                    } else {
                        consumed = true;
                    }
                }
            } while (consumed);
            // The loop stops at a quote, at a backslash followed by zero, or at the end of the
            // data. Only a closing quote makes the string valid, so unterminated input fails.
            ok = byteAt(pos++) == 0x22;
        }

        if (ok) {
            return true;
        } else {
            pos = start;
            return false;
        }
    }

    /**
     * Out-of-range reads, including negative indexes, return 0, which every routine treats as end
     * of input. A real zero byte inside the data therefore also ends parsing.
     */
    private byte byteAt(int at) {
        if (0 <= at && at < data.length) {
            return data[at];
        } else {
            return 0;
        }
    }

    /**
     * Skips whitespace on both sides of the expected byte, so callers never skip it themselves. On
     * a mismatch pos is restored, including any leading whitespace that was skipped.
     */
    private boolean consume(Listener listener, char ch) {
        int start = pos;
        skipWhitespace();
        if (byteAt(pos++) == ch) {
            skipWhitespace();
            return true;
        } else {
            pos = start;
            return false;
        }
    }

    private static boolean isDigit(byte ch) {
        return 0x30 <= ch && ch <= 0x39;
    }
}
