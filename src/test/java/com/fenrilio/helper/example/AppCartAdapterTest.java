/*
 * Drives AppCartAdapter in a RecyclerView over two shops: A with a1 (2 at 3.5) and a2 (1 at 10),
 * and B with b1 (3 at 2). Cart.loadData flattens them into rows, and three holder kinds fill one
 * shared row layout. The cart does its work off the main thread and reports through
 * ShopCarCallBack, so await() counts onTotalChange calls to tell when a step has finished before
 * rows and flags are read.
 */
package com.fenrilio.helper.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrilio.helper.adapter.AppCartAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * AppCartAdapter in a RecyclerView, with holders and items as a caller writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCartAdapterTest {

    static class Shop extends AppCartAdapter.ShopItem {
        final String name;

        Shop(String name) {
            this.name = name;
            // The result is not kept here: later code reads shop.bottomItem, so this constructor
            // is expected to attach the bottom item to the shop.
            new AppCartAdapter.BottomItem(this);
        }
    }

    static class Good extends AppCartAdapter.GoodItem {
        final String name;

        Good(Shop shop, String name, int number, float price) {
            // The test reads shop.goods later, so the GoodItem constructor is expected to add this
            // good to its shop.
            super(shop);
            this.name = name;
            this.number = number;
            this.price = price;
        }
    }

    public static class ShopVH extends AppCartAdapter.ShopViewHolder<Shop> {
        /**
         * Named after R.id.row_text, so each holder gets its text view by that id; the first test
         * checks the binding.
         */
        TextView row_text;

        public ShopVH(View itemView) { super(itemView); }

        public int resourceId() { return R.layout.cart_row; }

        public void loadData(Context context, AppCartAdapter adapter, Shop shop, boolean isDelete) {
            row_text.setText(shop.name);
        }
    }

    public static class GoodVH extends AppCartAdapter.GoodViewHolder<Good> {
        TextView row_text;

        public GoodVH(View itemView) { super(itemView); }

        public int resourceId() { return R.layout.cart_row; }

        public void loadData(Context context, AppCartAdapter adapter, Good good, boolean isDelete) {
            row_text.setText(good.name);
        }
    }

    public static class BottomVH extends AppCartAdapter.BottomViewHolder<AppCartAdapter.BottomItem> {
        TextView row_text;

        public BottomVH(View itemView) { super(itemView); }

        public int resourceId() { return R.layout.cart_row; }

        public void loadData(Context context, AppCartAdapter adapter, AppCartAdapter.BottomItem bottom, boolean isDelete) {
            // total is a float, so it prints as "total 0.0" or "total 17.0".
            row_text.setText("total " + bottom.total);
        }
    }

    static class Cart extends AppCartAdapter<ShopVH, GoodVH, BottomVH> {
        final List<Shop> shops = new ArrayList<>();

        Cart(Context context) { super(context); }

        @Override
        protected ArrayList<Item> loadData(ArrayList<Item> items) {
            // The order here sets the row order: each shop, then its goods, then its bottom item.
            for (Shop shop : shops) {
                items.add(shop);
                items.addAll(shop.goods);
                items.add(shop.bottomItem);
            }
            return items;
        }
    }

    static class Reports extends AppCartAdapter.ShopCarCallBack {
        int calls;
        float total;
        boolean selectAll;
        boolean deleteType;

        @Override
        protected void onTotalChange(float total) {
            this.total = total;
            calls++;
        }

        @Override
        protected void onSelectAllChange(boolean isSelectAll) { selectAll = isSelectAll; }

        @Override
        protected void onDeleteTypeChange(boolean isDeleteType) { deleteType = isDeleteType; }
    }

    private RecyclerView recyclerView;
    private Cart cart;
    private final Reports reports = new Reports();
    private Shop a, b;
    private Good a1, a2, b1;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        recyclerView = new RecyclerView(activity);
        // The RecyclerView needs a layout manager before it lays out any rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        cart = new Cart(activity);
        // Registered before processData, so the report from the first load is counted.
        cart.setShopCarCallBack(reports);
        recyclerView.setAdapter(cart);
        a = new Shop("A");
        a1 = new Good(a, "a1", 2, 3.5f);
        a2 = new Good(a, "a2", 1, 10f);
        b = new Shop("B");
        b1 = new Good(b, "b1", 3, 2f);
        cart.shops.addAll(Arrays.asList(a, b));
        await(cart::processData);
    }

    private void await(Runnable step) throws InterruptedException {
        await(1, step);
    }

    /** Runs cart steps and waits until each one's background work has reported on the main thread. */
    private void await(int steps, Runnable step) throws InterruptedException {
        int calls = reports.calls;
        step.run();
        // Polls for up to 300 rounds of 10 ms, idling the main looper each round so that posted
        // reports run.
        for (int i = 0; i < 300 && reports.calls < calls + steps; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count must match exactly: a step that reports twice, or not at all, fails here.
        assertEquals("the steps reported", calls + steps, reports.calls);
        // One more idle lets the RecyclerView lay out after the last change notice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shown() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // Only laid-out children are read, so this lists what is on screen.
            rows.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.row_text)).getText().toString());
        }
        return rows;
    }

    @Test
    public void processDataShowsEachShopItsGoodsAndItsBottomRow() throws Exception {
        assertEquals(Arrays.asList("A", "a1", "a2", "total 0.0", "B", "b1", "total 0.0"), shown());
        List<Class<?>> holders = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(row);
            holders.add(holder.getClass());
            TextView text = (TextView) row.findViewById(R.id.row_text);
            assertSame(text, holder.getClass().getDeclaredField("row_text").get(holder));
            // 40 and 16 are the scaled height and text size, the same values as for the example
            // title.
            assertEquals(40, row.getLayoutParams().height);
            assertEquals(16f, text.getTextSize(), 0.01f);
        }
        assertEquals(Arrays.<Class<?>>asList(ShopVH.class, GoodVH.class, GoodVH.class, BottomVH.class,
                ShopVH.class, GoodVH.class, BottomVH.class), holders);
    }

    @Test
    public void selectingGoodsShopsAndAllSetsTheFlagsAndTotals() throws Exception {
        await(() -> cart.goodSelect(a1, true));
        // a1 alone gives a total of 2 × 3.5 = 7, but shop A is not selected because a2 is not.
        assertFalse(a.isSelect || a.bottomItem.isSelect || reports.selectAll);
        assertEquals(7f, reports.total, 0f);
        assertEquals(7f, a.bottomItem.total, 0f);

        await(() -> cart.goodSelect(a2, true));
        // Both of A's goods are selected, so A and its bottom item are too; the total is 7 + 10 =
        // 17, and selectAll stays false while B is unselected.
        assertTrue(a.isSelect && a.bottomItem.isSelect);
        assertFalse(reports.selectAll);
        assertEquals(17f, reports.total, 0f);

        await(() -> cart.shopSelect(b, true));
        // Selecting shop B selects b1; with every shop now selected, selectAll is set, and the
        // total is 17 + 3 × 2 = 23.
        assertTrue(b1.isSelect && b.bottomItem.isSelect);
        assertTrue(reports.selectAll);
        assertEquals(23f, reports.total, 0f);
        assertEquals(6f, b.bottomItem.total, 0f);
        assertEquals(Arrays.asList("A", "a1", "a2", "total 17.0", "B", "b1", "total 6.0"), shown());

        await(() -> cart.selectAll(false));
        // Clearing all clears the shop, good and bottom flags and brings every total back to 0.
        assertFalse(a.isSelect || a1.isSelect || b.bottomItem.isSelect || reports.selectAll);
        assertEquals(0f, reports.total, 0f);
        assertEquals(0f, a.bottomItem.total, 0f);
    }

    @Test
    public void deleteModeResetsDeleteFlagsAndGetSelectedFollowsTheMode() throws Exception {
        await(() -> cart.goodSelect(b1, true));
        await(() -> cart.deleteType(true));
        assertTrue(reports.deleteType && cart.isDeleteType());
        await(() -> cart.goodSelect(a1, true));
        // In delete mode the selection is separate: only a1, marked for deletion, counts, and b1
        // does not.
        assertEquals(Collections.singletonList(a1), cart.getSelected());

        await(() -> cart.deleteType(false));
        assertFalse(reports.deleteType);
        // Leaving delete mode brings back the normal selection, b1.
        assertEquals(Collections.singletonList(b1), cart.getSelected());

        await(() -> cart.deleteType(true));
        // Entering delete mode again resets the delete marks, so nothing is selected.
        assertFalse(a1.isDelete);
        assertTrue(cart.getSelected().isEmpty());
    }

    @Test
    public void deleteGoodRemovesRowsAndRecomputesTheShop() throws Exception {
        await(() -> cart.goodSelect(a2, true));
        assertFalse(a.isSelect);
        await(() -> cart.deleteGood(a1, b1));
        // B loses its only good and its rows go; A keeps a2, whose total of 1 × 10 = 10 shows.
        assertEquals(Arrays.asList("A", "a2", "total 10.0"), shown());
        // With a2 as its only good and selected, A becomes selected.
        assertTrue(a.isSelect && a.bottomItem.isSelect);
        assertEquals(Collections.singletonList(a2), a.goods);
    }

    @Test
    public void aReloadFollowedAtOnceByADeleteKeepsBoth() throws Exception {
        Shop c = new Shop("C");
        new Good(c, "c1", 1, 1f);
        cart.shops.add(c);
        // Two steps run back to back with no wait between them, so two reports are awaited.
        await(2, () -> {
            cart.processData();
            cart.deleteGood(a1);
        });
        // Both steps take effect: shop C from the reload shows, and a1 is gone.
        assertEquals(Arrays.asList("A", "a2", "total 0.0", "B", "b1", "total 0.0", "C", "c1", "total 0.0"), shown());
    }

    @Test
    public void rulesAnEmptyCartIsNotAllSelectedAndDeleteModeTotalsNothing() throws Exception {
        await(() -> cart.selectAll(true));
        assertTrue(reports.selectAll);
        await(() -> cart.deleteType(true));
        // Delete mode starts with nothing marked, so the total drops to 0 and selectAll goes
        // false.
        assertEquals(0f, reports.total, 0f);
        assertFalse(reports.selectAll);

        cart.shops.clear();
        await(cart::processData);
        // An empty cart still reports once, but it is not all selected and it shows no rows.
        assertFalse(reports.selectAll);
        assertTrue(shown().isEmpty());
    }
}
