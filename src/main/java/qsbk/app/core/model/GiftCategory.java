/*
 * Names one panel tab and lists the ids of the gifts it holds, in the order given.
 */
package qsbk.app.core.model;

import java.util.List;

/**
 * 礼物面板的一个分类。
 */
public class GiftCategory {
    public String name;
    public List<Long> giftIds;
}
