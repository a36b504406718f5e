package banner.listener;

/**
 * Told which banner page was tapped (its index in the list given to Banner2.setImages).
 */
public interface BannerItemClickListener {
    void onBannerClick(int position);
}
