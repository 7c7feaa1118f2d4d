/*
 * Loads an animation resource into nested int arrays and serves its frames by group, set and frame
 * index. The stream holds a leading int, a name, then a group count. Each group holds a set count,
 * and each set holds an id, a frame count and four ints per frame. The arrays are filled in that
 * order, so the accessors work only after load returns.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class AnimationData
{
	public String name;
	public int[][][][] frames;
	public int[][] ids;

	public int getGroupSize( int group )
	{
		return frames[group].length;
	}

	public int getFrameCount( int group, int set )
	{
		return frames[group][set].length;
	}

	public int[] getFrame( int group, int set, int index )
	{
		return frames[group][set][index];
	}

	public static AnimationData load( String rsName, LoadingBar loadingBar ) throws IOException
	{
		AnimationData data = new AnimationData();

		int[]  frame;

		DataInputStream is = RecordStorage.openResource( rsName );

		try {
			// The leading int is read and dropped so that the stream sits at the name.
			is.readInt();
			data.name = is.readUTF();

			int grpCount = is.readUnsignedShort();

			data.frames = new int[ grpCount ][][][];
			data.ids = new int[ grpCount ][];

			for( int i = 0; i < grpCount; i++ )
			{
				int setCount = is.readUnsignedShort();

				data.frames[i] = new int[ setCount ][][];
				data.ids[i] = new int[ setCount ];
				
				for( int j = 0; j < setCount; j++ )
				{
					data.ids[i][j] = is.readUnsignedShort();
					int framecnt = is.readUnsignedShort();
					data.frames[i][j] = new int[ framecnt ][];

					for( int k = 0; k < framecnt; k++ )
					{
						// Each frame is a fixed four-int record. Counts are unsigned shorts (0 to
						// 65535), and a count of zero gives an empty array.
						frame = data.frames[i][j][k] = new int[ 4 ];
						frame[0] = is.readInt();
						frame[1] = is.readInt();
						frame[2] = is.readInt();
						frame[3] = is.readInt();
					}
				}
			}

		} finally {
			// The stream is closed even when a read throws partway through.
			is.close();
		}

		// The loading bar is notified only once reading has succeeded; a failed read throws.
		if( loadingBar != null ) loadingBar.onTick( data );

		return data;
	}

}
