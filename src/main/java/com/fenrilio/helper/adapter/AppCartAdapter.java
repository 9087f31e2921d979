/*
 * RecyclerView adapter for a shopping cart whose flat list mixes shop rows, good rows and bottom
 * summary rows. Each row is drawn by a holder class read from the subclass's three generic type
 * arguments: shop, good, bottom. Every change, whether loading, switching delete mode, selecting
 * or deleting, goes through the private accounting method. That method runs an AsyncTask which
 * applies the change in the background to the live list or a copy, then recomputes the select-all
 * state and the total. On the main thread it swaps in the result, informs the ShopCarCallBack and
 * refreshes the view. Subclasses supply loadData and may override the price calculations.
 */
package com.fenrilio.helper.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrilio.helper.bound.BoundViewHelper;
import com.fenrilio.helper.scale.ScaleScreenHelperFactory;
import com.fenrilio.helper.sign.FragmentMarker;
import com.fenrilio.helper.sign.InitGuard;
import com.fenrilio.helper.util.UtilInstance;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 购物车适配器
 */
@FragmentMarker
public abstract class AppCartAdapter<SVH extends AppCartAdapter.VH, GVH extends AppCartAdapter.VH, BVH extends AppCartAdapter.VH>
        extends RecyclerView.Adapter<AppCartAdapter.VH> {

    /**
     * Rows in display order as loadData returned them, and adapter positions index straight into
     * this list.
     */
    private ArrayList<Item> items = new ArrayList<>();


    // shop对应的layout
    private VH svh;
    // good对应的layout
    private VH gvh;
    // bottom对应的layout
    private VH bvh;

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Decides whether isDelete or isSelect flags are read and written by the selection, counting
     * and getSelected methods.
     */
    private boolean isDeleteType;

    // Held from a task's doInBackground until its onPostExecute has applied the result, so the
    // next task works on that result and never while the list is being replaced.
    private final Semaphore applied = new Semaphore(1);

    public AppCartAdapter(Context context) {
        // The fields are set only if InitGuard.check passes, otherwise inflating rows later fails.
        if (InitGuard.check(context, this)) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH vh = null;
        try {
            // The second getModel argument is the generic argument index: 0 for shop, 1 for good,
            // 2 for bottom. Any unknown view type is treated as bottom.
            switch (viewType) {
                case TYPE_GOOD:
                    vh = getModel(gvh, 1);
                    break;
                case TYPE_SHOP:
                    vh = getModel(svh, 0);
                    break;
                case TYPE_BOTTOM:
                default:
                    vh = getModel(bvh, 2);
                    break;
            }
            // The template holder supplies only resourceId. A fresh holder of the same class is
            // then built around the inflated and scaled row, so each holder class needs a
            // constructor taking one View.
            vh = UtilInstance.Instance(vh.getClass(),
                    new Class[]{View.class},
                    new Object[]{ScaleScreenHelperFactory
                            .getInstance()
                            .loadView((ViewGroup) layoutInflater
                                    .inflate(vh
                                            .resourceId(), parent, false))});
        } catch (Exception e) {
            // After a failure, the holder returned is whatever vh held at that point: the template
            // holder or null.
            e.printStackTrace();
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The adapter and the current mode are passed along, so a holder can call methods such as
        // goodSelect from its views.
        holder.loadData(context, AppCartAdapter.this, items.get(position), isDeleteType);
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        if (item instanceof GoodItem) {
            return TYPE_GOOD;
        }
        if (item instanceof ShopItem) {
            return TYPE_SHOP;
        }
        // Any row that is neither a GoodItem nor a ShopItem is drawn as a bottom row.
        return TYPE_BOTTOM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * These view type values differ from the generic argument indices, and the switch in
     * onCreateViewHolder maps between them.
     */
    private static final int TYPE_SHOP = 1;
    private static final int TYPE_GOOD = 0;
    private static final int TYPE_BOTTOM = 2;

    /**
     * 在异步线程中处理好数据
     */
    public void processData() {
        // A copy is used so the shown list is not emptied while loadData runs off the main thread.
        // The filled copy replaces it in onPostExecute.
        accounting(new OnAsyCallBack() {
            @Override
            public boolean isClone() {
                return true;
            }

            @Override
            public ArrayList<Item> doHandler(ArrayList<Item> items) {
                items.clear();
                return loadData(items);
            }
        });

    }

    protected abstract ArrayList<Item> loadData(ArrayList<Item> items);

    public boolean isDeleteType() {
        return isDeleteType;
    }

    /**
     * 切换删除模式
     *
     * @param isType
     */
    public void deleteType(final boolean isType) {
        accounting(new OnAsyCallBack() {
            @Override
            public boolean isClone() {
                return false;
            }

            @Override
            public ArrayList<Item> doHandler(ArrayList<Item> items) {
                // Entering delete mode clears every isDelete mark, so nothing starts marked.
                // Leaving it keeps the marks.
                isDeleteType = isType;
                if (isType) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).isDelete = false;
                    }
                }
                return items;
            }
        });
    }

    /**
     * 获取已经选中的，在非删除模式下，返回已选中的，在删除模式下，返回即将删除的物品
     *
     * @return
     */
    public List<GoodItem> getSelected() {
        List<GoodItem> list = new ArrayList<>();
        if (isDeleteType) {
            for (int i = 0; i < items.size(); i++) {
                try {
                    // Shop and bottom rows fail this cast and the exception is swallowed, so only
                    // goods are returned.
                    GoodItem goodItem = (GoodItem) items.get(i);
                    if (goodItem.isDelete) {
                        list.add(goodItem);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                try {
                    GoodItem goodItem = (GoodItem) items.get(i);
                    if (goodItem.isSelect) {
                        list.add(goodItem);
                    }
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    /**
     * 删除物品
     *
     * @param goodItems
     */
    public void deleteGood(GoodItem... goodItems) {
        deleteGood(Arrays.asList(goodItems));
    }

    /**
     * 删除物品
     *
     * @param goodItems
     */
    public void deleteGood(final List<GoodItem> goodItems) {
        // Deletions are applied to a copy and swapped in together on the main thread.
        accounting(new OnAsyCallBack() {
            @Override
            public boolean isClone() {
                return true;
            }

            @Override
            public ArrayList<Item> doHandler(ArrayList<Item> items) {
                for (int i = 0; i < goodItems.size(); i++) {
                    try {
                        GoodItem goodItem = goodItems.get(i);
                        items.remove(goodItem);
                        ShopItem shopItem = goodItem.shopItem;
                        List<GoodItem> goods = shopItem.goods;
                        // The good is also removed from its shop's own goods list, which keeps the
                        // shop totals in step.
                        goods.remove(goodItem);
                        // For example, deleting the last good of a shop drops the shop row and its
                        // bottom row from the list as well.
                        if (goods.size() == 0) {
                            // 说明没商品可售了
                            items.remove(shopItem);
                            items.remove(shopItem.bottomItem);
                        } else {
                            // The shop flag becomes true only if every remaining good is selected.
                            // For example, goods A (selected) and B (unselected): deleting B
                            // leaves the shop selected.
                            shopItem.isSelect = true;
                            for (int k = 0; k < goods.size(); k++) {
                                if (!goods.get(k).isSelect) {
                                    shopItem.isSelect = false;
                                    break;
                                }
                            }
                            shopItem.bottomItem.isSelect = shopItem.isSelect;
                        }
                    } catch (Exception e) {
                    }
                }
                return items;
            }
        });
    }

    /**
     * 全选
     *
     * @param isSelectAll
     */
    public void selectAll(final boolean isSelectAll) {
        accounting(new OnAsyCallBack() {
            @Override
            public boolean isClone() {
                return false;
            }

            @Override
            public ArrayList<Item> doHandler(ArrayList<Item> items) {
                if (isDeleteType) {
                    // The loop runs over the live list size, which matches items because this task
                    // does not clone.
                    for (int i = 0; i < AppCartAdapter.this.items.size(); i++) {
                        items.get(i).isDelete = isSelectAll;
                    }
                } else {
                    for (int i = 0; i < AppCartAdapter.this.items.size(); i++) {
                        items.get(i).isSelect = isSelectAll;
                    }
                }
                return items;
            }
        });
    }

    /**
     * 选中商店
     *
     * @param shopItem
     * @param isSelectAll
     */
    public void shopSelect(final ShopItem shopItem, final boolean isSelectAll) {
        accounting(new OnAsyCallBack() {
            @Override
            public boolean isClone() {
                return false;
            }

            @Override
            public ArrayList<Item> doHandler(ArrayList<Item> items) {
                if (isDeleteType) {
                    shopItem.isDelete = isSelectAll;
                    for (int i = 0; i < shopItem.goods.size(); i++) {
                        shopItem.goods.get(i).isDelete = isSelectAll;
                    }
                    try {
                        // A shop without a bottom row throws here, and that is swallowed after the
                        // goods are already updated.
                        shopItem.bottomItem.isDelete = isSelectAll;
                    } catch (Exception e) {
                    }
                } else {
                    shopItem.isSelect = isSelectAll;
                    for (int i = 0; i < shopItem.goods.size(); i++) {
                        shopItem.goods.get(i).isSelect = isSelectAll;
                    }
                    try {
                        shopItem.bottomItem.isSelect = isSelectAll;
                    } catch (Exception e) {
                    }
                }
                return items;
            }
        });
    }

    /**
     * 选中物品
     *
     * @param goodItem
     * @param isSelect
     */
    public void goodSelect(final GoodItem goodItem, final boolean isSelect) {
        accounting(new OnAsyCallBack() {
            @Override
            public boolean isClone() {
                return false;
            }

            @Override
            public ArrayList<Item> doHandler(ArrayList<Item> items) {
                if (isDeleteType) {
                    goodItem.isDelete = isSelect;
                    try {
                        ShopItem shopItem = goodItem.shopItem;
                        List<GoodItem> goods = shopItem.goods;
                        // The shop is marked only when all its goods are marked. For example,
                        // marking A while B is unmarked leaves the shop unmarked.
                        shopItem.isDelete = true;
                        for (int i = 0; i < goods.size(); i++) {
                            if (!goods.get(i).isDelete) {
                                shopItem.isDelete = false;
                                break;
                            }
                        }
                        shopItem.bottomItem.isDelete = shopItem.isDelete;
                    } catch (Exception e) {
                    }
                } else {
                    goodItem.isSelect = isSelect;
                    try {
                        ShopItem shopItem = goodItem.shopItem;
                        List<GoodItem> goods = shopItem.goods;
                        shopItem.isSelect = true;
                        for (int i = 0; i < goods.size(); i++) {
                            if (!goods.get(i).isSelect) {
                                shopItem.isSelect = false;
                                break;
                            }
                        }
                        // The bottom row mirrors the shop flag.
                        shopItem.bottomItem.isSelect = shopItem.isSelect;
                    } catch (Exception e) {
                    }
                }
                return items;
            }
        });
    }

    /**
     * 统计
     */
    public void accounting() {
        accounting(new OnAsyCallBack() {
            @Override
            public boolean isClone() {
                return false;
            }

            @Override
            public ArrayList<Item> doHandler(ArrayList<Item> items) {
                return items;
            }
        });
    }

    /**
     * 统计总额和计算控件状态
     */
    private synchronized void accounting(final OnAsyCallBack onAsyCallBack) {
        // Fields of the task: isSelectAll starts true and total starts at 0 for each run.
        new AsyncTask<Void, List<Item>, List<Item>>() {
            boolean isSelectAll = true;
            float total;

            @Override
            protected List<Item> doInBackground(Void... voids) {
                // Blocks until the previous task's onPostExecute has released, so this task sees
                // that task's applied list.
                applied.acquireUninterruptibly();
                ArrayList<Item> items = AppCartAdapter.this.items;
                if (onAsyCallBack.isClone()) {
                    // ArrayList.clone is shallow, so flag edits on the copy still reach the shown
                    // Item objects.
                    items = (ArrayList<Item>) AppCartAdapter.this.items.clone();
                }
                items = onAsyCallBack.doHandler(items);
                // An empty list reports select-all as false and a total of 0.
                if (items.size() > 0) {
                    if (isDeleteType) {
                        for (int i = 0; i < items.size(); i++) {
                            Item item = items.get(i);
                            // In delete mode any unmarked row, whether shop, good or bottom,
                            // clears select-all, and the total stays 0.
                            if (!item.isDelete) {
                                isSelectAll = false;
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < items.size(); i++) {
                            Item item = items.get(i);
                            if (item instanceof GoodItem) {
                                if (item.isSelect) {
                                    try {
                                        // For example, selected goods of 2 at 3.5 and 1 at 4.0
                                        // give a total of 11.0. Any unselected good clears
                                        // select-all.
                                        total += calculateTotal((GoodItem) item);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    isSelectAll = false;
                                }
                            } else {
                                try {
                                    // Bottom rows fail this cast and are skipped. Each shop row
                                    // writes the subtotal of its selected goods into its bottom
                                    // row.
                                    ShopItem shopItem = (ShopItem) item;
                                    shopItem.bottomItem.total = calculateShop(shopItem);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } else {
                    isSelectAll = false;
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<Item> items) {
                // Only cloned runs copy their list back, because other runs edited the live list
                // directly.
                if (onAsyCallBack.isClone()) {
                    AppCartAdapter.this.items.clear();
                    AppCartAdapter.this.items.addAll(items);
                }
                if (shopCarCallBack != null) {
                    shopCarCallBack.onDeleteTypeChange(isDeleteType);
                    shopCarCallBack.onSelectAllChange(isSelectAll);
                    shopCarCallBack.onTotalChange(total);
                }
                AppCartAdapter.this.notifyDataSetChanged();
                // Released last, so the next task starts only after this result is shown.
                applied.release();
            }
        }.execute();
    }

    /**
     * isClone picks between a copy and the live list, and doHandler returns the list that is
     * counted and, for clones, shown.
     */
    interface OnAsyCallBack {
        boolean isClone();

        ArrayList<Item> doHandler(ArrayList<Item> items);
    }

    public abstract static class Item implements Serializable {
        // 是否选中，在非删除模式下控制
        public boolean isSelect;
        // 删除标志
        public boolean isDelete;
    }

    public static class ShopItem extends Item {
        /**
         * Filled by the GoodItem constructor, and read for shop flags and subtotals.
         */
        public List<GoodItem> goods = new ArrayList<>();
        public BottomItem bottomItem;
    }

    public static class GoodItem extends Item {
        public int number;
        public float price;
        public ShopItem shopItem;

        /**
         * Adds itself to the shop's goods. With a null shop the exception is swallowed and
         * shopItem stays null.
         */
        public GoodItem(ShopItem shopItem) {
            try {
                this.shopItem = shopItem;
                this.shopItem.goods.add(GoodItem.this);
            } catch (Exception e) {
            }

        }
    }

    public static class BottomItem extends Item {
        public float total;
        public ShopItem shopItem;

        /**
         * A null shop throws NullPointerException here. Otherwise the new row becomes the shop's
         * bottomItem.
         */
        public BottomItem(ShopItem shopItem) {
            this.shopItem = shopItem;
            this.shopItem.bottomItem = BottomItem.this;
        }
    }

    /**
     * The constructor hands the holder and its row view to BoundViewHelper before any data is
     * loaded.
     */
    abstract static class VH<T extends Item> extends RecyclerView.ViewHolder {

        public VH(View itemView) {
            super(itemView);
            BoundViewHelper.boundView(this, itemView);
        }

        /**
         * The layout inflated for each row of this holder type.
         */
        public abstract int resourceId();

        /**
         * Called on every bind with the row's item and whether delete mode is on.
         */
        public abstract void loadData(Context context, AppCartAdapter adapter, T t, boolean isDelete);
    }


    public abstract static class ShopViewHolder<SI extends ShopItem> extends VH<SI> {

        public ShopViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class GoodViewHolder<GI extends GoodItem> extends VH<GI> {

        public GoodViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class BottomViewHolder<BI extends BottomItem> extends VH<BI> {

        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ShopCarCallBack shopCarCallBack;

    public void setShopCarCallBack(ShopCarCallBack shopCarCallBack) {
        this.shopCarCallBack = shopCarCallBack;
    }

    /**
     * All hooks are empty by default, so subclasses override only the ones they need. Each
     * accounting run calls all three.
     */
    public abstract static class ShopCarCallBack {
        protected void onTotalChange(float total) {
        }

        protected void onSelectAllChange(boolean isSelectAll) {
        }

        protected void onDeleteTypeChange(boolean isDeleteType) {
        }

    }

    /**
     * Sums calculateTotal over the selected goods of one shop. If a step throws, the sum built so
     * far is returned.
     */
    protected float calculateShop(ShopItem shopItem) {
        float total = 0;
        try {
            for (int i = 0; i < shopItem.goods.size(); i++) {
                GoodItem goodItem = shopItem.goods.get(i);
                if (goodItem.isSelect) {
                    total += calculateTotal(shopItem.goods.get(i));
                }
            }
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * For example, number 3 and price 2.5 give 7.5.
     */
    protected float calculateTotal(GoodItem goodItem) {
        return goodItem.number * goodItem.price;
    }

    /**
     * A holder is built only when the one passed in is null. The class is read from this adapter's
     * generic argument at the index given, and an empty View stands in.
     */
    private VH getModel(VH vh, int index) {
        if (vh == null) {
            vh = instanceHolder((Class<VH>) UtilInstance
                            .GenericityClass(getClass(), index),
                    new View(context));
        }
        return vh;
    }

    private VH instanceHolder(Class<VH> clazz, View view) {
        VH t = null;
        try {
            // setAccessible lets a non-public View constructor be used. Each listed reflection
            // failure is printed and null is returned.
            Constructor<?> cons = clazz
                    .getDeclaredConstructor(View.class);
            cons.setAccessible(true);
            t = (VH) cons.newInstance(view);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return t;
    }

}
