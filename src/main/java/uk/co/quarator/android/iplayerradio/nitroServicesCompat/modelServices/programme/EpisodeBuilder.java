/*
 * Assembles an Episode from up to three sources: a Nitro version, a Nitro programme and a first
 * broadcast. The setters only store references and return the builder for chaining, and all
 * copying happens in build(). build() applies the version, then the programme, then the broadcast,
 * so where two sources write the same field the later one wins. Only the programme is required,
 * and the version step is public and static so callers can enrich an Episode that already exists.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersion;

public class EpisodeBuilder {

    NitroVersion mNitroVersion = null;
    NitroProgramme mNitroProgramme = null;
    Broadcast mFirstBroadcast = null;

    public EpisodeBuilder setNitroVersion(NitroVersion nitroVersion) {
        mNitroVersion = nitroVersion;
        return this;
    }

    public EpisodeBuilder setNitroProgramme(NitroProgramme nitroProgramme) {
        mNitroProgramme = nitroProgramme;
        return this;
    }

    public EpisodeBuilder setFirstBroadcast(Broadcast firstBroadcast) {
        mFirstBroadcast = firstBroadcast;
        return this;
    }

    /**
     * Each call creates a new Episode. It throws IllegalStateException when no programme was set,
     * and the version already applied to the discarded episode is lost. The programme's
     * hasGuidance value replaces the one taken from the version, but the warning text stays.
     */
    public Episode build() {
        Episode episode = new Episode();

        if (mNitroVersion != null) {
            populateEpisodeWithNitroVersion(mNitroVersion, episode);
        }

        if (mNitroProgramme != null) {
            populateEpisodeWithNitroProgramme(mNitroProgramme, episode);
        } else {
            throw new IllegalStateException("Must have nitro programme information");
        }

        if (mFirstBroadcast != null) {
            populateFirstBroadcastForEpisode(episode, mFirstBroadcast);
        }

        return episode;
    }

    private void populateFirstBroadcastForEpisode(Episode episode, Broadcast firstBroadcast) {
        if (episode == null || firstBroadcast == null) {
            return;
        }

        // Only the broadcast's start time is kept, as the episode's original broadcast date and
        // time.
        episode.setOriginalBroadcastDatetime(firstBroadcast.getStart());
    }

    private void populateEpisodeWithNitroProgramme(NitroProgramme nitroProgramme, Episode episode) {
        if (nitroProgramme != null) {
            episode.setId(nitroProgramme.getPid());
            // Exact, case-sensitive match on "clip"; a null type gives false.
            episode.setIsClip("clip".equals(nitroProgramme.getType()));
            if (nitroProgramme.getMediaType() != null) {
                // Lower-cased before it is stored; a null media type leaves the episode's value
                // untouched.
                episode.setMediaType(nitroProgramme.getMediaType().toLowerCase());
            }
            episode.setTitle(nitroProgramme.getTitle());
            episode.setPresentationTitle(nitroProgramme.getPresentationTitle());
            if (nitroProgramme.hasBrand()) {
                episode.setBrandTitle(nitroProgramme.getBrandTitle());
                episode.setBrandId(nitroProgramme.getBrandPid());
            }
            if (nitroProgramme.hasSeries()) {
                episode.setSeriesTitle(nitroProgramme.getSeriesTitle());
                episode.setSeriesId(nitroProgramme.getSeriesPid());
            }
            episode.setSynopsis(nitroProgramme.getMediumSynopsis());
            if (nitroProgramme.hasMasterbrand()) {
                episode.setMasterbrand(nitroProgramme.getMasterbrand());
            }
            if (nitroProgramme.hasDuration()) {
                // The ISO 8601 string is parsed to a long and divided by 1000, so a parsed value
                // of 1800000 is stored as 1800.
                long duration = NitroUtils.getIso8601Duration(nitroProgramme.getPlayDuration());
                episode.setDuration((int)duration/1000);
            }

            episode.setHasGuidance(nitroProgramme.hasGuidance());

            episode.setNitroImageBaseUrl(nitroProgramme.getImageTemplateUrl());

            // Without valid availability the episode is marked unavailable and its available-until
            // value is left unset.
            if (nitroProgramme.hasValidAvailablity()) {
                episode.setAvailability(Episode.Availability.AVAILABLE);
                episode.setAvailableUntil(nitroProgramme.getLatestEndTimeFromAvailability());
            } else {
                episode.setAvailability(Episode.Availability.UNAVAILABLE);
            }
        }
    }

    public static void populateEpisodeWithNitroVersion(NitroVersion nitroVersion, Episode episode) {
        episode.setPlayVersionId(nitroVersion.getVersionPid());
        // hasWarning decides both the guidance flag and whether the short warning text is copied.
        episode.setHasGuidance(nitroVersion.hasWarning());
        if (nitroVersion.hasWarning()) {
            episode.setParentalGuidanceText(nitroVersion.getShortWarning());
        }
    }
}
