/*
 * Holds the media choices for a stream and decides which connection to use. Each Media keeps
 * connections that carry a dwp weight and a priority. A MediaSelector collects Media through
 * addMedia, and each Media collects Connections through addConnection. freeze caps the weights,
 * sorts the list and blocks further adds. getPrimaryConnection makes a weighted random pick over
 * the sorted list. getFailBackConnection walks the connections by priority, skipping those whose
 * ids are marked in a TriedConnections bit set.
 */
package uk.co.quarator.android.iplayerradio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MediaSelector {
	private static final String TAG = MediaSelector.class.getCanonicalName();
	public static final int DEFAULT_PRIORITY = 255;
	public static final int DEFAULT_DWP = 0;
	
	public static class Connection {
		private int mDwp;
		private int mPriority;
		private String mProtocol;
		private String mHref;

		private String mTransferFormat;
		/**
		 * Holds the list index at the time the connection was added and is unchanged by sorting.
		 * Bit mId of TriedConnections marks this connection as tried. Java keeps only five bits of
		 * an int shift count, so ids of 32 and above share bits with lower ids (1<<32 == 1).
		 */
		private int mId;
		
		private Connection(int dwp, int priority, String protocol, String href, String transferFormat) {
			mDwp = dwp;
			mPriority = priority;
			mProtocol = protocol;
			mHref = href;
			mTransferFormat = transferFormat;
		}
		
		public int getDwp() { return mDwp; }
		public String getHref() { return mHref; }
		public int getPriority() { return mPriority; }
		public String getProtocol() { return mProtocol; }
        public boolean isHls() {
            // A null transfer format counts as not HLS.
            return mTransferFormat != null && mTransferFormat.equals("hls");
        }
	}

	public static class Media {
		private List<Connection> mConnections = new ArrayList<Connection>();
		/**
		 * Built as a priority-sorted copy on the first getFailBackConnection call, then reused.
		 */
		private List<Connection> mFailbackConnections = null;
		private int mBitrate;
		private Date mExpiresDate;
		private String mService;
		private boolean mFrozen = false;
		private String mProtocol;

		public Media(int bitrate, Date expiresDate, String service) {
			mBitrate = bitrate;
			mExpiresDate = expiresDate;
			mService = service;
		}
		
		public Connection addConnection(int dwp, int priority, String protocol, String href, String transferFormat) {
			// A frozen list is already capped and sorted, so adding to it is refused.
			if (mFrozen) {
				throw new IllegalStateException("Don't call addConnection after freeze!");
			}
				
			if (mConnections.size() > 0 && !protocol.equals(mProtocol)) {
				Log.w(TAG, "Only one protocol supported was " + protocol + " expected " + mProtocol + ". ignoring connection");
			}
				
			Connection conn = new Connection(dwp, priority, protocol, href, transferFormat);
			// mProtocol follows the latest add and is what the next add is compared with; a
			// mismatched connection is still added.
			mProtocol = protocol;
			// The id is assigned before freeze reorders the list, so it stays the insertion index.
			conn.mId = mConnections.size();
			mConnections.add(conn);
			
			return conn;
		}
		
		public void freeze() {
			mFrozen = true;
			// sanitize runs before the sort so the sort key sees the capped weights.
			sanitize();
			sortConnections();
		}
		
		/**
		 * If the weights sum past 100, only the single largest keeps its dwp: 60, 50, 10 (total
		 * 120) become 60, 0, 0.
		 */
		private void sanitize() {
			int total = 0;
			int maxDwp = 0;
			Connection maxDwpConn = null;
			for (Connection conn : mConnections) {
				total += conn.mDwp;

				// The strict > keeps the first of equal maxima. When every weight is 0, maxDwpConn
				// stays null, but the total is then 0 and nothing is changed.
				if (conn.mDwp > maxDwp) {
					maxDwp = conn.mDwp;
					maxDwpConn = conn;
				}
			}

			if (total > 100) {
				for (Connection conn : mConnections) {
					if (conn != maxDwpConn) {
						conn.mDwp = 0;
					}
				}
			}
		}
		
		public int getBitrate() { return mBitrate; }
		public List<Connection> getConnections() { return mConnections; }
		public Date getExpiresDate() { return mExpiresDate; }
		public String getService() { return mService; }
		

		private void sortConnections() {
			Collections.sort(mConnections, new Comparator<Connection>() {
				public int compare(Connection lhs, Connection rhs) {
					// dwp is shifted left 16 bits so it outweighs priority; a lower priority
					// number gives a bigger key. For example, dwp 50 with priority 1 gives 3276800
					// + 511, which sorts ahead of dwp 50 with priority 2 (3276800 + 510).
					int lhsval = (512-lhs.getPriority()) + (lhs.getDwp() << 16);
					int rhsval = (512-rhs.getPriority()) + (rhs.getDwp() << 16);
					
					// rhs minus lhs gives descending order, so the largest key comes first.
					int cmp = rhsval - lhsval;
					if (cmp < 0) return -1;
					if (cmp > 0) return 1;
					return 0;
				}
			});
		}

		public Connection getConnectionWithWeightForTest(int percent) {
		    return getConnectionWithWeight(percent);
		}
		
        private Connection getConnectionWithWeight(int percent) {
		    if (percent < 0 || percent > 99) {
                throw new IllegalArgumentException("percent must be between 0 and 99");
		    }

            Connection ret = null;
            for (Connection connection : mConnections) {
                int dwp = connection.mDwp;
                // This walks the sorted list, spending percent on each weight. With weights 60 and
                // 40, percent 75 passes the first (75-60 = 15) and picks the second, while percent
                // 30 picks the first. A zero weight stops the walk at that connection.
                if (percent >= dwp && dwp != 0) {
                    percent -= dwp;
                } else {
                    ret = connection;
                    break;
                }
            }
            // If the weights run out before percent does, for example weights 30 and 20 with
            // percent 80, the first connection is used; an empty list returns null.
            if (ret == null && !mConnections.isEmpty()) {
                ret = mConnections.get(0);
            }
            return ret;
		}

        /**
         * Returns a random connection that tries take into account
         * the DWP connection weightings. Please note that anything calling this 
         * function repeatedly need to be aware that it is not optimized nor
         * deterministic.
         * 
         * In addition it is important to use getFailBackConnection once the
         * primary connection has failed to ensure every connection is 
         * effectively attempted once.
         */
        public Connection getPrimaryConnection() {
            // Math.random lies in [0,1), so the truncated value is 0 to 99 and always passes the
            // range check.
            return getConnectionWithWeight((int)(Math.random()*100));
        }
        
        public Connection getFailBackConnection(TriedConnections tried) {
            if (mFailbackConnections == null) {
                Comparator<Connection> comparator = new PrioritySorter();
                mFailbackConnections = new ArrayList<Connection>(mConnections);
                // Collections.sort is stable, so connections with equal priority keep their freeze
                // order.
                Collections.sort(mFailbackConnections, comparator);
            }
            Connection ret = null;

            for (Connection conn : mFailbackConnections) {
                int triedFlags = tried.mTriedFlags;
                int flag = 1<<conn.mId;
                if ((flag & triedFlags) == 0) {
                    ret = conn;
                    break;
                }
            }
            // Returns null when every connection has been tried or there are no connections.
            return ret;
        }
        
        private static class PrioritySorter implements Comparator<Connection> {
            @Override
            public int compare(Connection lhs,Connection rhs) {
                int cmp = lhs.getPriority() - rhs.getPriority();
                if(cmp <0) return -1;
                if(cmp>0) return 1;
                return 0;
            }
        }
	}

	public static class TriedConnections {
	    private int mTriedFlags = 0;
	    
	    public TriedConnections(Connection conn) {
	        // The tried set starts with the connection that was used first, usually the primary
	        // one.
	        mTriedFlags = 1<<conn.mId;
	    }
	    
	    public void addConnection(Connection conn) {
	        mTriedFlags |= 1<<conn.mId;
	    }
	}

	private List<Media> mMedia = new ArrayList<Media>();

	public MediaSelector() {
	}

	public Media addMedia(int bitrate, Date expiresDate, String service) {
		Media ret = new Media(bitrate, expiresDate, service);
		mMedia.add(ret);
		return ret;
	}
	
	public List<Media> getMedia() { return mMedia; }
}
