package com.ixvitro.bqpublic.activity.scrawl.inf;

/**
 * The drawing changed: strokes were added, undone or cleared.
 */
public interface IScrawlContent
{
    public void scrawlPath();
}
