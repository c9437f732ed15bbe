/*
 * Base for fragments that provide an identification code and a title, with an optional hook that
 * receives the floating action button.
 */
package me.tenyears.things.fragment;

import android.app.Fragment;

import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;

public abstract class BaseRFABFragment extends Fragment{
    /**
     * 请在 xml/strings.xml 中以常量的形式定义
     */
    public abstract String getRfabIdentificationCode();
    public abstract String getTitle();
    public void onInitialRFAB(RapidFloatingActionButton rfaBtn){}
}
