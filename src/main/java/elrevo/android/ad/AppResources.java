/*
 * Integer resource ids for strings, a drawable and styleable attribute sets. AdPanel uses them to
 * read its attributes and fallback values.
 */
package elrevo.android.ad;

public final class AppResources {

	public static final class Strings {
		public static final int auth_google_play_services_client_google_display_name = 2131165281;
		public static final int auth_google_play_services_client_facebook_display_name = 2131165280;
		public static final int common_google_play_services_unknown_issue = 2131165184;
		public static final int accept = 2131165276;
		public static final int decline = 2131165284;
		public static final int create_calendar_title = 2131165283;
		public static final int create_calendar_message = 2131165282;
		public static final int store_picture_title = 2131165290;
		public static final int store_picture_message = 2131165289;

		/**
		 * Fallback unit ids that AdPanel uses when the layout sets no adInterstitialUnitId or
		 * adUnitId.
		 */
		public static final int ad_interstitial_unit_id = 2131165278;
		public static final int ad_unit_id = 2131165279;
	}

	public static final class Drawables {
		public static final int smartfill = 2130837568;
	}

	/**
	 * Each Name_attr constant is a position in the Name array. AdPanel_adUnitId = 5 selects the
	 * sixth entry of AdPanel in the obtained attributes.
	 */
	public static final class Styleable {
		/**
		 * Six entries, matching indices 0 to 5. Changing the order or count means changing the
		 * index constants below to match.
		 */
		public static final int[] AdPanel = { 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772012 };
		public static final int AdPanel_size = 0;
		public static final int AdPanel_adInterstitial = 1;
		public static final int AdPanel_adInterstitialUnitId = 2;
		public static final int AdPanel_adAutoLoad = 3;
		public static final int AdPanel_adTestDevices = 4;
		public static final int AdPanel_adUnitId = 5;

		public static final int[] AdsAttrs = { 2130772010, 2130772011, 2130772012 };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;

		public static final int[] LoadingImageView = { 2130772013, 2130772014, 2130772015 };
		/**
		 * Here the indices run against declaration order: circleCrop is position 2, and
		 * imageAspectRatioAdjust is position 0.
		 */
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	}
}
