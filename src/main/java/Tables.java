public class Tables
{
	/** [4]: the loading animation's frames, in order */
	public static final byte[][] sequences =
	{
		{ }, { }, { }, { },
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 }
	};
}
