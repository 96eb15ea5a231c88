// MagicIndicator replacement (the library is not served): the mark under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * onPositionDataProvide takes views here; the library passes PositionData.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** The title views, laid out, in page order. */
    void onPositionDataProvide(List<View> titles);
}
