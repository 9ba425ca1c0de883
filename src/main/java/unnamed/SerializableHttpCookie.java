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

  public SerializableHttpCookie(HttpCookie paramHttpCookie)
  {
    cookie = paramHttpCookie;
  }

  /**
   * Max age is written as an absolute expiry date, so time spent serialized counts against it;
   * reading it back one minute later gives a max age about 60 seconds shorter.
   */
  private void writeObject(ObjectOutputStream paramObjectOutputStream)
    throws IOException
  {
    paramObjectOutputStream.writeObject(cookie.getName());
    paramObjectOutputStream.writeObject(cookie.getValue());
    paramObjectOutputStream.writeObject(cookie.getComment());
    paramObjectOutputStream.writeObject(cookie.getDomain());
    // max age is stored as an absolute expiry date, null when the cookie never expires
    long l = cookie.getMaxAge();
    Date localObject;
    if (l == -1L) {
      localObject = null;
    } else {
      // Max age is in seconds; 3600 gives an expiry one hour after writing.
      localObject = new Date(System.currentTimeMillis() + l * 1000L);
    }
    paramObjectOutputStream.writeObject(localObject);
    paramObjectOutputStream.writeObject(cookie.getPath());
    paramObjectOutputStream.writeInt(cookie.getVersion());
    paramObjectOutputStream.writeBoolean(cookie.getSecure());
  }

  /**
   * Fields are read in exactly the order writeObject wrote them; reordering either side corrupts
   * every field after the change.
   */
  private void readObject(ObjectInputStream paramObjectInputStream)
    throws IOException, ClassNotFoundException
  {
    // The result lands in restoredCookie, while cookie stays null after deserialization because it
    // is transient.
    restoredCookie = new HttpCookie((String)paramObjectInputStream.readObject(), (String)paramObjectInputStream.readObject());
    restoredCookie.setComment((String)paramObjectInputStream.readObject());
    restoredCookie.setDomain((String)paramObjectInputStream.readObject());
    Object localObject = (Date)paramObjectInputStream.readObject();
    long l1;
    if (localObject != null)
    {
      // An expiry already in the past becomes max age 0, which makes the cookie expire at once
      // rather than live forever.
      long l2 = ((Date)localObject).getTime() - System.currentTimeMillis();
      if (l2 > 0L) {
        l1 = l2 / 1000L;
      } else {
        l1 = 0L;
      }
      restoredCookie.setMaxAge(l1);
    }
    else
    {
      restoredCookie.setMaxAge(-1L);
    }
    restoredCookie.setPath((String)paramObjectInputStream.readObject());
    restoredCookie.setVersion(paramObjectInputStream.readInt());
    restoredCookie.setSecure(paramObjectInputStream.readBoolean());
  }
}
