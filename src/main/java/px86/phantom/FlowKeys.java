package px86.phantom;

/**
 * Integer mixers whose results ScanSignature's switches and key checks match against constants.
 */
public final class FlowKeys
{
	public static int check(int value)
	{
		return ((value&(7<<29))>>29)|(value<<3);
	}
	public static int select(int value)
	{
		return value==0?0:(((value*31)>>>4)%value)^(value>>>16);
	}
}
