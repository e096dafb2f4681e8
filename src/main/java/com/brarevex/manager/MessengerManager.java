/*
 * Holds the app's messenger pages in a process-wide singleton as five parallel lists, fragment,
 * title, image name, highlight and mute, indexed by page position. addFragment, removeFragment,
 * removeFragmentByTitle and swap change all five together so indexes stay aligned; each bulk set
 * method appends to one list, so they must be called together with equally long lists. Getters
 * hand out the live lists.
 */
package com.brarevex.manager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessengerManager {

    private static MessengerManager sSoleInstance = new MessengerManager();

    private MessengerManager() {
    }

    /**
     * All five lists must keep one length; entry i in each describes the same page.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private final List<String> mFragmentImageNameList = new ArrayList<>();
    private final List<Boolean> mFragmentHighlightedList = new ArrayList<>();
    private final List<Boolean> mFragmentMuteList = new ArrayList<>();

    public void addFragment(Fragment fragment, String title, String imageName) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
        mFragmentImageNameList.add(imageName);
        // New pages start neither highlighted nor muted.
        mFragmentHighlightedList.add(false);
        mFragmentMuteList.add(false);
    }

    public void removeFragment(int index) {
        // All lists share one length, so a bad index throws here before any list changes.
        mFragmentTitleList.remove(index);
        mFragmentList.remove(index);
        mFragmentImageNameList.remove(index);
        mFragmentHighlightedList.remove(index);
        mFragmentMuteList.remove(index);
    }

    public int getCount() {
        return mFragmentList.size();
    }

    public String getPageImageName(int position) {
        return mFragmentImageNameList.get(position);
    }

    public Boolean getPageHighlight(int position) {
        return mFragmentHighlightedList.get(position);
    }

    public Boolean getPageMute(int position) {
        return mFragmentMuteList.get(position);
    }

    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    /**
     * Builds a new list of the pages' runtime class names in page order.
     */
    public List<String> getPageClassNames() {
        List<String> clsList = new ArrayList<>();

        for (Fragment messenger : mFragmentList) {
            clsList.add(messenger.getClass().getName());
        }

        return clsList;
    }

    /**
     * Appends rather than replaces, so a filled manager gains extra pages.
     */
    public void setPages(List<Fragment> pages) {
        mFragmentList.addAll(pages);
    }

    public void setPageTitles(List<String> titles) {
        mFragmentTitleList.addAll(titles);
    }

    public void setPageImageNames(List<String> imageNames) {
        mFragmentImageNameList.addAll(imageNames);
    }

    public void setPageHighlights(List<Boolean> highlights) {
        mFragmentHighlightedList.addAll(highlights);
    }

    public void setPageHighlighted(Integer index, boolean highlighted) {mFragmentHighlightedList.set(index, highlighted);}

    public void setPageMutes(List<Boolean> mutes) {
        mFragmentMuteList.addAll(mutes);
    }

    public void setPageMute(Integer index, boolean mute) {mFragmentMuteList.set(index, mute);}

    /**
     * Moves the page at from to position to, shifting those between by one: for [A, B, C, D],
     * swap(3, 1) gives [A, D, B, C] and swap(1, 3) gives [A, C, D, B]; equal indexes change
     * nothing.
     */
    public void swap(Integer from, Integer to) {
        if(from > to) {
            Collections.rotate(mFragmentList.subList(to, from + 1), 1);
            Collections.rotate(mFragmentTitleList.subList(to, from + 1), 1);
            Collections.rotate(mFragmentImageNameList.subList(to, from + 1), 1);
            Collections.rotate(mFragmentHighlightedList.subList(to, from + 1), 1);
            Collections.rotate(mFragmentMuteList.subList(to, from + 1), 1);
        }
        else {
            Collections.rotate(mFragmentList.subList(from, to + 1), -1);
            Collections.rotate(mFragmentTitleList.subList(from, to + 1), -1);
            Collections.rotate(mFragmentImageNameList.subList(from, to + 1), -1);
            Collections.rotate(mFragmentHighlightedList.subList(from, to + 1), -1);
            Collections.rotate(mFragmentMuteList.subList(from, to + 1), -1);
        }

    }

    public static MessengerManager getInstance() {
        return sSoleInstance;
    }

    /**
     * Removes only the first page whose title equals name, and throws a checked Exception when
     * none does.
     */
    public void removeFragmentByTitle(String name) throws Exception {
        int i = -1;
        for (int j = 0; j < mFragmentTitleList.size(); j++) {
            if(mFragmentTitleList.get(j).equals(name)) {
                i = j;
                break;
            }
        }

        if (i == -1) {
            throw new Exception("fragment not found with title: " + name);
        }

        removeFragment(i);
    }

    /**
     * Returns the live list, not a copy, so callers see later flag changes.
     */
    public List<Boolean> getPageHighlights() {
        return mFragmentHighlightedList;
    }

    public List<String> getPageImageNames() {
        return mFragmentImageNameList;
    }

    public List<Boolean> getPageMutes() {
        return mFragmentMuteList;
    }

    public List<String> getPageTitles() {
        return mFragmentTitleList;
    }

    public List<Fragment> getPages() {
        return mFragmentList;
    }
}
