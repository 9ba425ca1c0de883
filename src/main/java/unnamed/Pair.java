/*
 * Mutable two-value holder with null-aware equals and hashCode; OAuthSigner reads its fields as
 * query-parameter names and values.
 */
package unnamed;

public final class Pair<A, B> {
    public A first;
    public B second;

    public Pair(A a, B b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public final String toString() {
        return new StringBuilder().append("Pair[").append(this.first).append(",").append(this.second).append("]").toString();
    }

    private static boolean objectsEqual(Object a, Object b) {
        return ((a == null) && (b == null)) || ((a != null) && (a.equals(b)));
    }

    @Override
    public final boolean equals(Object o) {
        // The fields are public and mutable, so changing them after a Pair is stored in a
        // hash-based collection changes its hash.
        if (o instanceof Pair) {
            Pair p = (Pair) o;
            if ((objectsEqual(this.first, p.first)) && (objectsEqual(this.second, p.second))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each null pattern has its own formula: ("a", null) hashes to 2 + 97 = 99, and ("a", "b")
        // to 17 * 97 + 98 = 1747.
        if (this.first == null) {
            if (this.second == null) return 0;
            return 1 + this.second.hashCode();
        }

        if (this.second == null) return 2 + this.first.hashCode();
        return (17 * this.first.hashCode()) + this.second.hashCode();
    }
}
