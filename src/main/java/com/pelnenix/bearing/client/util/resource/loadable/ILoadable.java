package com.pelnenix.bearing.client.util.resource.loadable;

/**
 * Interface to facilitate loading both network and locally stored assets like
 * drawables. The idea is that wherever we intend to use a network-loaded type,
 * we should also look for bundled-assets like Drawables and files.
 * 
 * A Loadable is the base level abstraction that all bundled local and network
 * derived resource load requests should draw ancestry from.
 * 
 */
public interface ILoadable {
	
	public boolean isBundled();

	/**
	 * May be null. The array, resource and pending implementations return null when they have no
	 * file path.
	 */
	public String getAssetPath();
	
	public String getAssetUrl();

	public boolean exists();

	//called when the particular loadable load starts
	public void didStartLoad(boolean fromCache);

	//called when the particular loadable load completes
	public void didFinishLoad(boolean fromCache);

	//called when the particular loadable load fails
	public void didFailLoad(boolean fromCache);
	
	public void invalidate();

    //Icons are treated with more care by loadables. IE, if they have a fallback they may ask it to scale differently. Generally don't use.
	public boolean isIcon();

	/**
	 * 0 stands for no id in the implementations here.
	 */
	public int getId();

    //May be a setting the theme, theme not being being loaded, or unthemed binary asset of some sort.
    //tintable should be set on the loadable as well.
	public int getThemedTintColor();
	/**
	 * Implementations built on BaseLoadable also mark themselves as tinted when this is called.
	 */
	public void setThemedTintColor(int color);

    public boolean isTintable();
    public boolean isTinted();
}
