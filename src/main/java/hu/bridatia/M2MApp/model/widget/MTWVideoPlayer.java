/*
 * Describes a video player widget that adds a single video URL string to the base component. The
 * URL is stored exactly as given, with no checks.
 */
package hu.bridatia.M2MApp.model.widget;

public class MTWVideoPlayer extends MTWUIComponent{
	
	/**
	 * url of the video
	 */
	protected String videoUrl;

	/**
	 * default constructor of video player
	 */
	public MTWVideoPlayer(){
		
	}
	/**
	 * Get the video url
	 * @return - the videoUrl
	 */
	public String getVideoUrl() {
		return videoUrl;
	}
	/**
	 * Set the video url
	 * @param videoUrl
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
