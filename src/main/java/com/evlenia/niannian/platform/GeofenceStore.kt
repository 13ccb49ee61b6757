/*
 * Holds active geofence requests and each one's last inside flag in two maps keyed by reminderId;
 * put and remove change both maps under the object's lock, so the maps keep the same keys.
 */
package com.evlenia.niannian.platform

import com.talsania.core.GeofenceRequest

/**
 * 当前生效地理围栏的进程级集合，按 reminderId 记录围栏请求及其上次是否在围栏内部。
 * 新加入的围栏 wasInside 初值为 false。所有方法同步，线程安全。
 */
object GeofenceStore {
    /**
     * LinkedHashMap keeps first-insertion order, so putting an existing reminderId again replaces
     * its request but keeps its place in snapshot.
     */
    private val active = LinkedHashMap<Long, GeofenceRequest>()
    private val inside = HashMap<Long, Boolean>()

    @Synchronized
    fun put(req: GeofenceRequest) {
        active[req.reminderId] = req
        // Putting an existing reminderId again also resets its flag to false.
        inside[req.reminderId] = false
    }

    @Synchronized
    fun remove(reminderId: Long) {
        active.remove(reminderId)
        inside.remove(reminderId)
    }

    @Synchronized
    fun isEmpty(): Boolean = active.isEmpty()

    /** 当前生效围栏列表的副本（按加入顺序）。 */
    @Synchronized
    fun snapshot(): List<GeofenceRequest> = active.values.toList()

    /** 该围栏上次定位时是否在内部；未知围栏返回 false。 */
    @Synchronized
    fun wasInside(reminderId: Long): Boolean = inside[reminderId] ?: false

    /** 仅对仍生效的围栏写入内部状态。 */
    @Synchronized
    fun setInside(reminderId: Long, value: Boolean) {
        // A late setInside after remove cannot bring back an entry for a reminderId that is gone.
        if (active.containsKey(reminderId)) {
            inside[reminderId] = value
        }
    }
}
