/*
 * Body bytes plus their content type; AsyncHttpClientAdapter sends getBody() for post and put.
 */
package unnamed;

public interface RequestBody
{
    /**
     * AsyncHttpClient
     */
    public byte[] getBody();

    public byte[] getBodyData();

    public String getContentType();
}
