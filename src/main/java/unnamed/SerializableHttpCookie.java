/*
 * Makes an HttpCookie serializable by writing its fields by hand, since both cookie fields are
 * transient. Writing reads the wrapped cookie. Reading builds a new cookie into restoredCookie and
 * leaves cookie null on the deserialized object.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;
import java.util.Date;

public final class SerializableHttpCookie
  implements Serializable
{
  transient HttpCookie restoredCookie;

  final transient HttpCookie cookie;

  public SerializableHttpCookie(HttpCookie cookie)
  {
    this.cookie = cookie;
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.writeObject(cookie.getName());
    out.writeObject(cookie.getValue());
    out.writeObject(cookie.getComment());
    out.writeObject(cookie.getDomain());
    // max age is stored as an absolute expiry date, null when the cookie never expires
    long maxAge = cookie.getMaxAge();
    // For example, a max age of 3600 written at time T gives an expiry of T plus 3,600,000 ms.
    Date expiry;
    if (maxAge == -1L) {
      expiry = null;
    } else {
      expiry = new Date(System.currentTimeMillis() + maxAge * 1000L);
    }
    out.writeObject(expiry);
    out.writeObject(cookie.getPath());
    out.writeInt(cookie.getVersion());
    out.writeBoolean(cookie.getSecure());
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Fields must be read in the order writeObject wrote them. Name and value come first because
    // the HttpCookie constructor needs them.
    restoredCookie = new HttpCookie((String)in.readObject(), (String)in.readObject());
    restoredCookie.setComment((String)in.readObject());
    restoredCookie.setDomain((String)in.readObject());
    Date expiry = (Date)in.readObject();
    long maxAge;
    if (expiry != null)
    {
      // The remaining time is turned back into whole seconds, truncating, so an expiry 90.5 s
      // ahead gives 90. An expiry already past gives 0.
      long remainingMillis = expiry.getTime() - System.currentTimeMillis();
      if (remainingMillis > 0L) {
        maxAge = remainingMillis / 1000L;
      } else {
        maxAge = 0L;
      }
      restoredCookie.setMaxAge(maxAge);
    }
    else
    {
      // A null expiry restores the -1 that stands for no expiry.
      restoredCookie.setMaxAge(-1L);
    }
    restoredCookie.setPath((String)in.readObject());
    restoredCookie.setVersion(in.readInt());
    restoredCookie.setSecure(in.readBoolean());
  }
}
