package app.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 集合助手类
 * */
public final class CollectionUtils {
    private static final String TAG = "CollectionHelper";

    /**
     * 将obj转换为ArrayList<E>, 类型不符的元素被跳过, obj不是List时返回null
     *
     * @param obj     对象
     * @param clazz 元素类型的Class
     * @param <E>     元素类型
     * @return List<E>
     */
    public static <E> ArrayList<E> castArrayList(final Object obj, final Class<E> clazz) {
        // Always returns a new list, even when obj already holds only E. Any non-List, including a
        // Set or null, gives null.
        if (obj instanceof List<?>) {
            ArrayList<E> list = new ArrayList<>();
            //检查List
            for (Object e : (List<?>) obj) {
                // isInstance is false for null, so null elements are dropped with a warning.
                if (clazz.isInstance(e)) {
                    list.add(clazz.cast(e));
                } else {
                    Logger.w(TAG, "caseList: e(%s) !isInstance clazz(%s)", e != null ? e.getClass() : null, clazz);
                }
            }
            return list;
        } else {
            Logger.w(TAG, "castList: obj(%s) not instance of List<?>", obj != null ? obj.toString() : "null");
            return null;
        }
    }

    /**
     * 构建类型List
     *
     * @param obj 原始对象
     * @param <E> 元素类型
     * @return 如果不是List返回null
     */
    public static <E> List<E> castList(final Object obj, final Class<E> clazz) {
        return castArrayList(obj, clazz);
    }

    /**
     * 是否包含，无效参数不包含
     *
     * @param origin 列表
     * @param e      元素
     * @param <E>    元素类型
     * @return 存在true，否则false
     */
    public static <E> boolean contains(final List<E> origin, final E e) {
        // A null e returns false even if the list holds null.
        return CollectionUtils.isNotNullAndEmpty(origin) && e != null && origin.contains(e);
    }

    /**
     * 返回指定位置的元素
     *
     * @param origin 列表
     * @param index  下标
     * @param <E>    元素类型
     * @return 不存在Null
     */
    public static <E> E get(final List<E> origin, int index) {
        // Returns null both when index is out of range and when the stored element is null.
        return isInRange(origin, index) ? origin.get(index) : null;
    }

    /**
     * 返回第一次出现的下标
     *
     * @param origin 列表
     * @param e      元素
     * @param <E>    元素类型
     * @return 不存在-1
     */
    public static <E> int indexOf(final List<E> origin, E e) {
        // Likewise returns -1 for a null e or for a null or empty list.
        return isNotNullAndEmpty(origin) && e != null ? origin.indexOf(e) : -1;
    }

    /**
     * 是否在范围内
     *
     * @param origin 列表
     * @param index  下标
     * @param <E>    范型
     * @return true
     */
    public static <E> boolean isInRange(final List<E> origin, int index) {
        // Always false for a null or empty list.
        return isNotNullAndEmpty(origin) && index >= 0 && index < origin.size();
    }

    /**
     * 是否不在范围内
     *
     * @param origin 列表
     * @param index  下标
     * @param <E>    范型
     * @return false
     */
    public static <E> boolean isNotInRange(final List<E> origin, int index) {
        return !isInRange(origin, index);
    }

    public static <E> boolean isNotNullAndEmpty(final Collection<E> collection) {
        return !isNullOrEmpty(collection);
    }

    public static <E> boolean isNullOrEmpty(final Collection<E> collection) {
        //noinspection ConstantConditions
        return collection == null || collection.isEmpty();
    }
}
