/*
 * Turns Nitro programme lists into Episodes built from programme data alone, without version or
 * broadcast details.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public class NitroProgrammeUtilsCompat {

    @SuppressWarnings("unused")
    private static final String TAG = NitroProgrammeUtilsCompat.class.getSimpleName();

    public static List<Episode> createEpisodeList(NitroProgrammeList nitroProgrammeList){
        List<Episode> episodes = new ArrayList<Episode>();
        if (nitroProgrammeList.hasItems()) {
             // Each item goes through EpisodeBuilder, which throws IllegalStateException for a
             // null item.
             for (NitroProgramme item : nitroProgrammeList.nitro.results.items) {
                 Episode episode = createEpisode(item);
                 episodes.add(episode);
             }
        }
        return episodes;
    }

    public static List<Episode> createAudioEpisodeList(NitroProgrammeList nitroProgrammeList){
        List<Episode> episodes = createEpisodeList(nitroProgrammeList);
        // A copy is filtered rather than the list being iterated, so removals cannot disturb the
        // loop. Each remove drops the first equal element.
        List<Episode> audioEpisodes = new ArrayList<Episode>(episodes);
        for (Episode episode : episodes) { if (!episode.isAudio()) audioEpisodes.remove(episode);}
        return audioEpisodes;
    }

    public static Episode createEpisode(NitroProgramme nitroProgramme) {
        return new EpisodeBuilder().setNitroProgramme(nitroProgramme).build();
    }

}
