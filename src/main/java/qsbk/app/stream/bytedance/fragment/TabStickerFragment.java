package qsbk.app.stream.bytedance.fragment;

/**
 * The sticker panel of the live page.
 */
public class TabStickerFragment extends StickerFragment {
}
