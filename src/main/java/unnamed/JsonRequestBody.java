package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

public class JsonRequestBody implements RequestBody
{
    private byte[] body;

    public JsonRequestBody(String body)
    {
    	SakashoSystem.isLogEnabled();
        new StringBuilder("body=").append(body);
        // The body string is encoded by ResponseDecoder once, at construction, and the same array is
        // returned each time.
        this.body = ResponseDecoder.encode(body);
    }

    @Override
    public final byte[] getBody()
    {
        return body;
    }

    @Override
    public final byte[] getBodyData()
    {
        return body;
    }

    @Override
    public final String getContentType()
    {
        return "application/json";
    }
}
