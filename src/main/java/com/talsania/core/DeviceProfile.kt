/*
 * Capability values for one device: RAM and free disk as unsigned megabyte counts, plus four CPU
 * feature flags, all mutable.
 */
package com.talsania.core

/**
 * Static device capability snapshot.
 */
data class DeviceProfile (
        var ramMb: kotlin.ULong , 
                var arm64: kotlin.Boolean , 
                var dotprod: kotlin.Boolean , 
                var fp16: kotlin.Boolean , 
                var i8mm: kotlin.Boolean , 
                var freeDiskMb: kotlin.ULong
) {
    companion object

}
