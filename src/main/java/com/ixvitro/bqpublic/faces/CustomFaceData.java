package com.ixvitro.bqpublic.faces;

/**
 * A face the user added, by its file.
 */
public class CustomFaceData
{
    private String pathStr;

    public CustomFaceData(String pathStr)
    {
        this.pathStr = pathStr;
    }

    public String getPathStr()
    {
        return pathStr;
    }
}
