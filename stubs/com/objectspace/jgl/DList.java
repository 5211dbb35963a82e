/*
 * Replacement written for this project. It stands in for the ObjectSpace JGL container
 * library, which no package registry serves; only the members the project calls are here.
 */
package com.objectspace.jgl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/**
 * A doubly linked list. Its iterators hold a node: a removed node keeps its link to the
 * node that followed it, so an iterator standing on a removed element still advances
 * to the rest of the list.
 */
public class DList implements Sequence {
    /** A list node; the list's sentinel node marks the end. */
    static final class Node {
        Object value;
        Node next, previous;
    }

    private transient Node head;
    private transient int length;

    public DList() {
        head = new Node();
        head.next = head.previous = head;
    }

    /** A list of n copies of value. */
    public DList(int n, Object value) {
        this();
        for (int i = 0; i < n; i++) add(value);
    }

    public int size() {
        return length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public void clear() {
        head.next = head.previous = head;
        length = 0;
    }

    /** Appends object; always returns null. */
    public Object add(Object object) {
        linkBefore(head, object);
        return null;
    }

    private void linkBefore(Node position, Object object) {
        Node node = new Node();
        node.value = object;
        node.next = position;
        node.previous = position.previous;
        position.previous.next = node;
        position.previous = node;
        length++;
    }

    /** Unlinks node; the node keeps its own links so iterators on it can go on. */
    private void unlink(Node node) {
        node.previous.next = node.next;
        node.next.previous = node.previous;
        length--;
    }

    private Node node(int index) {
        if (index < 0 || index >= length) throw new IndexOutOfBoundsException("index " + index + ", size " + length);
        Node node = head.next;
        for (int i = 0; i < index; i++) node = node.next;
        return node;
    }

    public Object at(int index) {
        return node(index).value;
    }

    public void put(int index, Object object) {
        node(index).value = object;
    }

    /** The first element, or null if the list is empty. */
    public Object front() {
        return length == 0 ? null : head.next.value;
    }

    /** Inserts object before index; index == size() appends. */
    public void insert(int index, Object object) {
        linkBefore(index == length ? head : node(index), object);
    }

    /** Inserts the elements of [first, last) before pos. */
    public void insert(DListIterator pos, InputIterator first, InputIterator last) {
        java.util.ArrayList items = new java.util.ArrayList();
        for (; !first.equals(last); first.advance()) items.add(first.get());
        for (int i = 0; i < items.size(); i++) linkBefore(pos.node, items.get(i));
    }

    /** Removes every element equal to object and returns how many were removed. */
    public int remove(Object object) {
        int count = 0;
        for (Node node = head.next; node != head; node = node.next) {
            if (Array.equal(object, node.value)) {
                unlink(node);
                count++;
            }
        }
        return count;
    }

    /** Removes the element at index and returns it. */
    public Object remove(int index) {
        Node node = node(index);
        unlink(node);
        return node.value;
    }

    public int indexOf(Object object) {
        int i = 0;
        for (Node node = head.next; node != head; node = node.next, i++) {
            if (Array.equal(object, node.value)) return i;
        }
        return -1;
    }

    public boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    /** An iterator at the first element equal to object, or end(). */
    public DListIterator find(Object object) {
        Node node = head.next;
        while (node != head && !Array.equal(object, node.value)) node = node.next;
        return new DListIterator(this, node);
    }

    /** True if list holds equal elements in the same order. */
    public boolean equals(DList list) {
        if (list == null || list.length != length) return false;
        for (Node a = head.next, b = list.head.next; a != head; a = a.next, b = b.next) {
            if (!Array.equal(a.value, b.value)) return false;
        }
        return true;
    }

    /** True if object is a DList holding equal elements in the same order. */
    public boolean equals(Object object) {
        return object instanceof DList && equals((DList) object);
    }

    public int hashCode() {
        int hash = 1;
        for (Node node = head.next; node != head; node = node.next) {
            hash = 31 * hash + (node.value == null ? 0 : node.value.hashCode());
        }
        return hash;
    }

    /** Makes this list a shallow copy of list. */
    public void copy(DList list) {
        if (list == this) return;
        clear();
        for (Node node = list.head.next; node != list.head; node = node.next) add(node.value);
    }

    public DListIterator begin() {
        return new DListIterator(this, head.next);
    }

    public DListIterator end() {
        return new DListIterator(this, head);
    }

    public ForwardIterator start() {
        return begin();
    }

    public ForwardIterator finish() {
        return end();
    }

    public Enumeration elements() {
        return begin();
    }

    boolean isEnd(Node node) {
        return node == head;
    }

    public Object clone() {
        DList list = new DList();
        list.copy(this);
        return list;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(length);
        for (Node node = head.next; node != head; node = node.next) out.writeObject(node.value);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        head = new Node();
        head.next = head.previous = head;
        for (int n = in.readInt(); n > 0; n--) add(in.readObject());
    }
}
