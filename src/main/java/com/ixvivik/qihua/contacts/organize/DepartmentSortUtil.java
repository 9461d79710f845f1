/*
 * Works in two passes and a recursive walk. The first pass collects every DeptID. The second pass
 * splits the departments into roots and per-parent child lists, keeping the input order. Then each
 * root is walked depth-first through addTree. All walks share one visited set and one result list,
 * so a department is emitted at most once. Departments on a parent cycle that no root reaches are
 * left out of the result.
 */
package com.ixvivik.qihua.contacts.organize;

import com.ixvivik.qihua.enty.Department;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 把按 ParentID 排好序的部门平铺列表整理成树的先序序列(父部门后紧跟其子部门)，
 * 并把每个部门的 NODE 设为层级(顶级部门为 0)，供 TreeBuilder.sequentiallyAddNextNode 按顺序建树。
 * 同一父部门下的子部门保持原来的先后次序。
 */
public class DepartmentSortUtil {
    /**
     * The caller's Department objects are not copied: sort writes NODE into them and returns those
     * same objects in its result.
     */
    private final ArrayList<Department> departments;

    public DepartmentSortUtil(ArrayList<Department> departments) {
        // A null list becomes empty, so sort then returns an empty list.
        this.departments = departments != null ? departments : new ArrayList<Department>();
    }

    public ArrayList<Department> sort() {
        // 父部门ID -> 子部门(保持原顺序)
        LinkedHashMap<Integer, ArrayList<Department>> children = new LinkedHashMap<>();
        // All IDs are gathered before any parent test, so a child listed before its parent still
        // counts as that parent's child.
        Set<Integer> ids = new HashSet<>();
        for (Department d : departments) {
            ids.add(d.DeptID);
        }
        ArrayList<Department> roots = new ArrayList<>();
        for (Department d : departments) {
            // Example: D1(parent null), D2(parent 1), D3(parent 9, not listed). Roots are D1 and
            // D3, and children holds 1 -> [D2]. The result is D1(NODE 0), D2(1), D3(0).
            Integer parent = d.ParentID;
            // 父部门不在列表中(或指向自己)的部门作为顶级部门
            if (parent == null || !ids.contains(parent) || parent.equals(d.DeptID)) {
                roots.add(d);
            } else {
                ArrayList<Department> list = children.get(parent);
                if (list == null) {
                    list = new ArrayList<>();
                    children.put(parent, list);
                }
                list.add(d);
            }
        }

        ArrayList<Department> result = new ArrayList<>();
        Set<Integer> visited = new HashSet<>();
        for (Department root : roots) {
            addTree(root, 0, children, visited, result);
        }
        return result;
    }

    private void addTree(Department dept, int level, LinkedHashMap<Integer, ArrayList<Department>> children,
                         Set<Integer> visited, ArrayList<Department> result) {
        // The set also drops a repeated DeptID, so only the first department with that ID is
        // placed.
        if (!visited.add(dept.DeptID)) {
            return; // 数据有环时避免死循环
        }
        // Depth is written onto the shared object, so a later sort of the same objects overwrites
        // it.
        dept.NODE = level;
        result.add(dept);
        ArrayList<Department> list = children.get(dept.DeptID);
        if (list == null) {
            return;
        }
        for (Department child : list) {
            addTree(child, level + 1, children, visited, result);
        }
    }
}
