package app;

import chart.ChartInfo;

/**
 * The treemap's items of one folder: its child folders and its own files.
 */
public class TreemapInfo extends ChartInfo
{
}
