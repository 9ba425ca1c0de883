/*
 * Supplies a zero-length octet-stream request body; both body getters return the same shared empty
 * array.
 */
package unnamed;

public final class EmptyRequestBody implements RequestBody
{
    private static final byte[] EMPTY = new byte[0];

    @Override
    public final byte[] getBody()
    {
        return EMPTY;
    }

    @Override
    public final byte[] getBodyData()
    {
        return EMPTY;
    }

    @Override
    public final String getContentType()
    {
        return "application/octet-stream";
    }
}
