/*
 * Plain holder for a header's story text, id, title and artwork name. storyId has a setter but no
 * getter, so only the other three can be read back.
 */
package shared;

/**
 * Story header of a shared-stories volume, taken from the first puzzle of its group.
 */
public class SharedHeaderItem {
    private String story;
    private String storyId;
    private String storyTitle;
    private String artwork;

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getStoryTitle() {
        return storyTitle;
    }

    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }
}
