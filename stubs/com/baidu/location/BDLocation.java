// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), a native positioning service no
// registry serves for the JVM: the type of a located point; nothing here produces one.
package com.baidu.location;

public class BDLocation {
}
