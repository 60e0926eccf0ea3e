package uk.co.quarator.android.iplayerradio.mediaselector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.mediaplayer.Log;

/** The JSON returned by mediaselector is deserialized into this structure */
public class MediaSelector {

    /**
     * Used when a connection gives no priority; a lower number sorts first as a fallback.
     */
    public static final int DEFAULT_PRIORITY = 255;
    /**
     * Used when a connection gives no dwp; zero makes it a catch-all in weighted selection.
     */
    public static final int DEFAULT_DWP = 0;
    private static final String TAG = MediaSelector.class.getCanonicalName();
    
    @SuppressWarnings("unused")
    public static class Media {
        private int mBitrate;
        private Date mExpiresDate;
        private String mService;
        private List<Connection> mConnections = new ArrayList<Connection>();
        private String mProtocol;
        /** List of Connections so we can fallback once primary fails */
        private List<Connection> mFailbackConnections = null;
        
        private boolean mFrozen = false;
        
        public Media(int bitrate, Date expires_date, String service)
        {
            mBitrate = bitrate;
            mExpiresDate = expires_date;
            mService = service;
        }
        
        public Connection addConnection(int dwp, int priority, String protocol, String href, String transferFormat) {
            if (mFrozen) {
                throw new IllegalStateException("Don't call addConnection after freeze!");
            }
            
            // A protocol mismatch is only logged; the connection is still added and becomes the
            // expected protocol.
            if (mConnections.size() > 0 && !protocol.equals(mProtocol)) {
                Log.w(TAG, "Only one protocol supported was "+protocol+" expected " + mProtocol + ". ignoring connection");
            }
            
            Connection conn = new Connection(dwp, priority, protocol, href, transferFormat);
            mProtocol = protocol;
            // The id is the insertion index and serves as a bit in TriedConnections' int mask, so
            // more than 32 connections would overflow that mask.
            conn.mId = mConnections.size();
            mConnections.add(conn);
            return conn;
        }
        
        /**
         * After all Connection objects have been added to a Media object it can be frozen in order to
         * be used by the selection process.  Once a Media object has been frozen you cannot add any
         * more Connection's.
         */
        public void freeze() {
            // Sanitising must come before sorting because the sort key depends on dwp.
            mFrozen = true;
            sanitize();
            sortConnections();
        }
        
        private void sanitize() {
            int total = 0;
            int maxDwp = 0;
            Connection maxDwpConn = null;
            
            // Step 1. Get total DWP and work out which Connection has the largest DWP.
            for(Connection conn:mConnections) {
                total += conn.mDwp;
                if (conn.mDwp > maxDwp) {
                    maxDwp = conn.mDwp;
                    maxDwpConn = conn;
                }
            }
            
            // If total DWP > 100, then set all but the largest DWP to zero
            if (total > 100) {
                for(Connection conn:mConnections) {
                    if (conn != maxDwpConn) {
                        conn.mDwp = 0;
                    }   
                }
            }
            
        }

        public int getBitrate() {
            return mBitrate;
        }
        
        public List<Connection> getConnections() {
            return mConnections;
        }

        public Date getExpiresDate() {
            return mExpiresDate;
        }

        public String getService() {
            return mService;
        }
        
        private void sortConnections() {
            Collections.sort(mConnections, new Comparator<Connection>() {
                @Override
                public int compare(Connection lhs, Connection rhs) {
                    // dwp is shifted above the priority bits, so dwp dominates and priority breaks
                    // ties, a lower number ranking higher.
                    int lhsval = (512 - lhs.getPriority()) + (lhs.getDwp()<<16);
                    int rhsval = (512 - rhs.getPriority()) + (rhs.getDwp()<<16);
                    int cmp = rhsval - lhsval;  // Swap lhs and rhs to get decending sort...
                    return cmp < 0 ? -1 : cmp > 0 ? 1 : 0; 
                }
            });
        }
        
        /**
         * @see getConnectionWithWeight()
         */
        public Connection getConnectionWithWeightForTest(int percent) {
            return getConnectionWithWeight(percent);
        }
        
        /**
         * Get the connection who's DWP position matches 'percent'
         * @return The connection in question
         */
        private Connection getConnectionWithWeight(int percent) {
            // Callers draw a random 0..99; each connection claims a slice of that range the size
            // of its dwp.
            if (percent < 0 || percent > 99) {
                throw new IllegalArgumentException("percent must be between 0 and 99");
            }
            
            Connection ret = null;
            
            for(Connection connection : mConnections) {
                int dwp = connection.mDwp;
                
                // Example: dwp 70,30 with percent 75 passes the first (75-70=5) and picks the
                // second. A zero-dwp connection takes any remainder. When the weights run out
                // before percent does, the first connection is used.
                if (percent < dwp || dwp == 0) {
                    ret = connection;
                    break;
                }
                
                percent -= dwp;

            }
            if (ret == null && !mConnections.isEmpty()) {
                ret = mConnections.get(0);
            }
            return ret;
        }

        /**
         * Primary connection is based on the DWP value
         * @return The primary connection to use
         */
        public Connection getPrimaryConnection() {
            return getConnectionWithWeight((int)(Math.random() * 100.0));
        }       
        
        /**
         * Fallback connection is based on the priority of the connection, but
         * providing that it has not been used before (taken from the TriedConnection's set).
         * @param tried TriedConnection set
         * @return The next Connection to try
         */
        public Connection getFailBackConnection(TriedConnections tried) {
            // The priority-ordered copy is built lazily once and kept, leaving the dwp ordering
            // untouched.
            if (mFailbackConnections == null) {
                PrioritySorter comparator = new PrioritySorter();
                mFailbackConnections = new ArrayList<Connection>(mConnections);
                Collections.sort(mFailbackConnections, comparator);
            }
            
            Connection ret = null;
            
            for(Connection conn : mFailbackConnections) {
                int triedFlags = tried.mTriedFlags;
                int flag = 1 << conn.mId;
                // Returns the best-priority connection not yet tried, or null once all have been
                // tried.
                if ((flag & triedFlags) == 0) {
                    ret = conn;
                    break;
                }
            }
            
            return ret;
        }
        
        private static class PrioritySorter implements Comparator<Connection> {
            @Override
            public int compare(Connection lhs, Connection rhs) {               
                int cmp = lhs.getPriority() - rhs.getPriority();
                return cmp < 0 ? -1 : cmp > 0 ? 1 : 0; 
            }
        }
    }
    
    public static class TriedConnections {
        
        /* Up to 32 Connections can be used in bit mask usage */
        private int mTriedFlags = 0;
        
        /**
         * Starts with the primary connection already marked as tried.
         */
        public TriedConnections(Connection conn) {
            mTriedFlags = 1 << conn.mId;
        }
        
        /**
         * Add a Connection (i.e. mark it as tried)
         * @param conn
         */
        public void addConnection(Connection conn) {
            mTriedFlags |= 1 << conn.mId;
        }
       
    }
    
    @SuppressWarnings("unused")
    public static class Connection {
        private int mDwp;
        private int mPriority;
        private String mHref;
        private String mTransferFormat;
        private String mProtocol;
        /** Identifier (0..31) set to the index in Media.mConnections */
        private int mId;
        
        private Connection(int dwp, int priority, String protocol, String href, String transferFormat) {
            mDwp = dwp;
            mPriority = priority;
            mProtocol = protocol;
            mHref = href;
            mTransferFormat = transferFormat;
        }

        public int getDwp() {
            return mDwp;
        }

        public String getHref() {
            return mHref;
        }

        public int getPriority() {
            return mPriority;
        }
        
        public String getProtocol() {
            return mProtocol;
        }
        
        public boolean isHls() {
            // Only an exact lowercase "hls" transfer format counts.
            return mTransferFormat != null && mTransferFormat.equals("hls");
        }   
    }

    private List<Media> mMedia;
    
    public MediaSelector() {
        mMedia = new ArrayList<Media>();
    }
    
    public Media addMedia(int bitrate, Date expires_date, String service) {
        Media media = new Media(bitrate, expires_date, service);
        mMedia.add(media);
        return media;
    }
    
    public List<Media> getMedia() {
        return mMedia;
    }
}
