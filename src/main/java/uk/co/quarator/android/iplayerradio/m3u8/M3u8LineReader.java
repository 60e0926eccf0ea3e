/*
 * Wraps an input stream so that readLine yields only the lines an M3U8 parser needs, and null at
 * the end of the stream.
 */
package uk.co.quarator.android.iplayerradio.m3u8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class M3u8LineReader {

	BufferedReader mBufferedReader;
	
	public M3u8LineReader(InputStream is) {
		mBufferedReader = new BufferedReader(new InputStreamReader(is));
	}
	
	public String readLine() throws IOException {
		String nextLine, result = null;
		boolean completedSearch = false;
		
		while(!completedSearch){
			nextLine = mBufferedReader.readLine();
			if(nextLine != null) {
				// Keeps non-empty lines that are not comments. A '#' line counts only when it
				// starts with '#EXT', so '# note' is skipped but '#EXTINF:10' is returned.
				if(!nextLine.isEmpty() && (!nextLine.startsWith("#") || nextLine.startsWith("#EXT"))) {
					result = nextLine;
					completedSearch = true;
				}
			} else {
				completedSearch = true;
			}
		}
	return result;
	}
	
}
