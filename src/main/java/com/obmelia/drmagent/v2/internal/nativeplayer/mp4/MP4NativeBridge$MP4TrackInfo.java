/*
 * Holds one track's key identifier, track number and IV size, with value-based equality and
 * hashing so instances can be compared or used as hash keys.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

public class MP4NativeBridge$MP4TrackInfo {

        public String keyID;
        public int trackID;
        public int ivSize;

        public MP4NativeBridge$MP4TrackInfo(String keyID, int trackID, int ivSize) {
            this.keyID = keyID;
            this.trackID = trackID;
            this.ivSize = ivSize;
        }

        @Override
        public String toString() {
            // super.toString() is Object's, which adds the class name and the hex of the
            // overridden hashCode(), so equal instances print the same suffix.
            return "MP4TrackInfo{" +
                "ivSize=" + ivSize +
                ", trackID=" + trackID +
                ", keyID=\'" + keyID + '\'' +
                "} " + super.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof is false for null, so equals(null) returns false.
            if (!(o instanceof MP4NativeBridge$MP4TrackInfo)) return false;

            MP4NativeBridge$MP4TrackInfo that = (MP4NativeBridge$MP4TrackInfo) o;

            if (ivSize != that.ivSize) return false;
            if (trackID != that.trackID) return false;
            // Two null key IDs count as equal, but a null on only one side does not.
            if (keyID != null ? !keyID.equals(that.keyID) : that.keyID != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // For example, ivSize 8, trackID 1 and a null keyID give 31*8+1 = 249, then 31*249+0 =
            // 7719.
            int result = ivSize;
            result = 31 * result + trackID;
            result = 31 * result + (keyID != null ? keyID.hashCode() : 0);
            return result;
        }
    }
