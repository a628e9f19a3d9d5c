package com.ixvitro.bqpublic.activity.scrawl.inf;

/**
 * The tool changed: 1 the brush, 2 the eraser.
 */
public interface IScrawlBrush
{
    public void curScrawlBrush(int curBrush);
}
