/*
 * Reply type whose data is a List of T, so getData returns the whole list at once.
 */
package cn.dorrivio.vod.bean;

import java.util.List;

public class PageResult<T> extends BaseResult<List<T>> {
}
