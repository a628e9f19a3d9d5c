package com.ixvitro.bqpublic.faces;

/**
 * Where a face stands in a text: the span from start to end, and its index among the face names.
 */
public class FacePos
{
    public int start;

    public int end;

    public int index;

    public FacePos(int start, int end, int index)
    {
        this.start = start;
        this.end = end;
        this.index = index;
    }
}
