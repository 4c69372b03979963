/*
 * Keeps a stack backed by an ArrayList, whose top is the last list element. Besides push, pop and
 * peek, it offers calls that bring a chosen element to the top. Lookups use equals and take the
 * first match from the bottom. Each reordering call does nothing when there are fewer than two
 * items or the element is already on top.
 */
package com.ralrebex.sdk.ad.download;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 操作栈
 */
public class SerialStack<T> implements Serializable {
    private static final long serialVersionUID = 74027006708386243L;

    private ArrayList<T> items;

    public ArrayList<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    /**
     * Brings the element at index to the top by appending it first and then deleting its old slot,
     * so the rest keep their order: [A,B,C] with index 0 gives [B,C,A].
     */
    public void removeAt(int index) {
        if (this.size() > 1) {
            // 栈顶元素不处理，其余元素从原位置移到栈顶
            if (index < this.size() - 1) {
                T topItem = items.get(index);
                this.push(topItem);
                items.remove(index);
            }
        }
    }

    /**
     * A found element that is not on top is moved to the top through removeAt, so the size stays
     * the same; an item that is not present leaves the stack unchanged.
     */
    public void removeItem(T item) {
        if (this.size() > 1) {
            int index = -1;
            // 寻找指定元素
            for (int i = 0; i < this.size(); i++) {
                if (item.equals(items.get(i))) {
                    index = i;
                    break;
                }
            }
            // 找到并且不是栈顶，移除栈中的指定操作
            if (index != -1 && index != this.size() - 1) {
                this.removeAt(index);
            }
        } else {
            return;
        }
    }

    /**
     * Exchanges the element at index with the top element, unlike removeAt, which shifts the
     * others: [A,B,C] with index 0 gives [C,B,A].
     */
    public void swapWithTop(int index) {
        if (this.size() > 1) {
            if (index < this.size() - 1) {
                T topItem = items.get(index);
                T bottomItem = items.get(this.size() - 1);
                items.set(this.size() - 1, topItem);
                items.set(index, bottomItem);
            }
        }

    }

    public void moveToTop(T item) {
        if (this.size() > 1) {
            int index = -1;
            // 寻找指定元素
            for (int i = 0; i < this.size(); i++) {
                if (item.equals(items.get(i))) {
                    index = i;
                    break;
                }
            }
            // 找到并且不是栈顶，与栈顶元素交换
            if (index != -1 && index != this.size() - 1) {
                this.swapWithTop(index);
            }
        } else {
            return;
        }
    }

    /**
     * 无参构造方法
     */
    public SerialStack() {
        items = new ArrayList<T>();
    }

    /**
     * 初始化有参数的构造方法
     *
     * @param firstItem 把要添加的操作，初始化到栈底部
     */
    public SerialStack(T firstItem) {
        this();
        items.add(firstItem);
    }

    /**
     * 获取当前栈的大小
     */
    public int size() {
        return items.size();
    }

    /**
     * 将操作推入栈顶
     */
    public void push(T item) {
        items.add(item);
    }

    /**
     * 弹出栈顶操作
     */
    public T pop() {
        // pop returns null on an empty stack, while peek throws.
        T item = null;
        if (!this.isEmpty()) {
            item = items.get(items.size() - 1);
            items.remove(items.size() - 1);
        }
        return item;
    }

    /**
     * 获取栈顶操作
     */
    public T peek() {
        if (this.isEmpty()) {
            throw new IndexOutOfBoundsException("空栈异常");
        }
        return items.get(items.size() - 1);
    }

    /**
     * 判断栈是否为空
     */
    public boolean isEmpty() {
        return (items.size() == 0);
    }

    /**
     * 移除栈中所有操作
     */
    public void clear() {
        items.clear();
    }
}
