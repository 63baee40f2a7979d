/*
 * Supplies the mass puzzle's fixed settings to the shared map-puzzle activity by overriding its
 * hooks: game name, colors, raw lock and piece resources, starting offset and ad switches.
 * Resolution-dependent values read ApplicationPanel.getResolution() on every call. The scale
 * factor and the asset folder both split resolutions 0–3 from 4–6. Both ad hooks return false.
 */
package net.priralia.masspuzzle;

import android.graphics.Color;
import android.graphics.Point;

import net.priralia.android.ui.ApplicationPanel;
import net.priralia.mappuzzle.MapActivity;

public class MassMapActivity extends MapActivity {

	private static final String MASSPUZZLE_GAME_NAME				 		= "masspuzzle";

	private static String MASS_PUZZLE_AD_MOB_ID						= "YOUR_ADMOB_BANNER_ID";
	private static String MASS_PUZZLE_INTERSTITIAL_ID				= "YOUR_ADMOB_INTERSTITIAL_ID";

	public static int gGalleryPieceOutlineColor						= Color.parseColor("#161f26");
	public static int gGalleryColor									= Color.parseColor("#729bc0");

	/**
	 * Indexed directly by resolution, so the resolution must be 0 to 6; for example, resolution 2
	 * gives 0.39 and resolution 5 gives 1.
	 */
	private static final float[] MASS_MAP_SCALES					= new float[] { 0.39f, 0.39f, 0.39f, 0.39f,     1f, 1f, 1f };

	public static int MAP_COLOR											= Color.parseColor("#98badc"); // lightblue

    @Override
    public int getGalleryPieceColor() {
	    return gGalleryPieceOutlineColor;
    }

	@Override
    public int getGalleryColor() {
	    return gGalleryColor;
    }

    @Override
    public float getScaleForResolution() {
	    return MASS_MAP_SCALES[ApplicationPanel.getResolution()];
    }

	@Override
    public String getAdmobBannerPublisherId() {
	    return MASS_PUZZLE_AD_MOB_ID;
    }

	@Override
    public String getInterstitialPublisherId() {
	    return MASS_PUZZLE_INTERSTITIAL_ID;
    }

	@Override
    public int getPreferredBackgroundColor() {
	    return MAP_COLOR ;
    }

	@Override
    public Point getInitialOffset() {
	    // A new Point is built on each call, so a caller may move it without changing later
	    // results.
	    return new Point(1450, 250);
    }

	@Override
    public boolean hasBannerAds() {
	    return false;
    }

	@Override
    public boolean hasInterstitials() {
	    return false;
    }

    @Override
    public String getScalePathForResolution(float irScale) {
        // Only the resolution picks the folder: 4, 5 and 6 share one path, and every other value
        // falls through to the other path, including values outside 0–6.
        if ( ApplicationPanel.getResolution() == 6 ) {
            return "scale6000/";
        }
		else if ( ApplicationPanel.getResolution() == 5 ) {
			return "scale6000/";
		}
		else if ( ApplicationPanel.getResolution() == 4 ) {
			return "scale6000/";
		}
		else if ( ApplicationPanel.getResolution() == 3 ) {
			return "scale6000x39/";
		}
		else if ( ApplicationPanel.getResolution() == 0 ) {
			return "scale6000x39/";
		}
		else {
			return "scale6000x39/";
		}
    }

	@Override
    public String getGameName() {
	    return MASSPUZZLE_GAME_NAME;
    }

	@Override
    public int getLockId() {
	    return R.raw.lock;
    }

	@Override
    public int getPieceResourceId() {
	    return R.raw.pieces_6000;
    }
}
