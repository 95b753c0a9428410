/*
 * Stand-in for the host platform: a list of data objects (entry rows or a query result).
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
