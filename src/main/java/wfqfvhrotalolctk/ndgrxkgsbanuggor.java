package wfqfvhrotalolctk;

public final class ndgrxkgsbanuggor
{
	public static int ogamyvfeabhmxmlr(int value)
	{
		return ((value&(7<<29))>>29)|(value<<3);
	}
	public static int zyrrjlwgnzsztevm(int value)
	{
		return value==0?0:(((value*31)>>>4)%value)^(value>>>16);
	}
}
