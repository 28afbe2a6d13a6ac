/*
 * Pairs a channel ID with its activity value, queued by ChannelManager2 until commit builds its
 * upload query.
 */
package unnamed;

public final class ChannelEntry
{
	
	public String channelId;
	
	public String activity;
	
	public ChannelEntry (String id, String act)
	{
		channelId = id;
		activity = act;
	}

}
