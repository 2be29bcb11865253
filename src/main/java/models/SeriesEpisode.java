/*
 * Holds an episode's id and title and the container extension read from the panel's episode entry.
 */
package models;

public final class SeriesEpisode {
    public String episodeId;
    public String episodeTitle;
    public String containerExtension;

    public SeriesEpisode(String episodeId, String episodeTitle, String containerExtension) {
        this.episodeId = episodeId;
        this.episodeTitle = episodeTitle;
        this.containerExtension = containerExtension;
    }
}
