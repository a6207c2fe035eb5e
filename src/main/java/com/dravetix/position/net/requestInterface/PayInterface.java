/*
 * Runs the membership purchase calls on the network executor and reports each outcome through
 * EventBus. getProductList posts the product list. pay first gives the activity to PayDao, then
 * creates the order on the server, and only when an order comes back asks PayDao to pay it. Each
 * path of pay ends in one PayMembershipEvent.
 */
package com.dravetix.position.net.requestInterface;

import android.app.Activity;

import com.dravetix.position.info.eventbus.PayMembershipEvent;
import com.dravetix.position.net.PayDao;
import com.dravetix.position.net.net.AppExecutors;
import com.dravetix.position.net.net.DataResponse;
import com.dravetix.position.net.net.HttpUtils;
import com.dravetix.position.net.net.common.CommonApiService;
import com.dravetix.position.net.net.common.dto.CreateOrderDto;
import com.dravetix.position.net.net.common.vo.OrderVO;
import com.dravetix.position.net.net.common.vo.ProductVO;
import com.dravetix.position.net.net.constants.PayTypeEnum;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PayInterface {

    /**
     * Posts the products as a List; an empty list when the request failed.
     */
    public static void getProductList() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> response = service().productList();
            // A failed or unsuccessful response yields null here, and the next line replaces it
            // with an empty list, so subscribers still receive a list.
            List<ProductVO> list = response != null && response.success() ? response.getData() : null;
            EventBus.getDefault().post(list != null ? list : new ArrayList<ProductVO>());
        });
    }

    /**
     * Creates the order on the server, then hands it to the payment SDK through PayDao.
     */
    public static void pay(Activity activity, ProductVO product, PayTypeEnum payType, String contactPhone) {
        // Set on the calling thread before the background task starts, so PayDao already holds the
        // activity when its pay runs.
        PayDao.getInstance().setActivity(activity);
        AppExecutors.runNetworkIO(() -> {
            DataResponse<OrderVO> response = service().createOrder(new CreateOrderDto(product.getId(), payType, contactPhone));
            PayMembershipEvent event;
            if (response == null || !response.success() || response.getData() == null) {
                // The server's message is shown when it has one; a missing response gets the
                // default retry text.
                String msg = response == null || response.getMessage().isEmpty() ? "创建订单失败，请重试" : response.getMessage();
                event = new PayMembershipEvent(false, null, msg);
            } else {
                OrderVO order = response.getData();
                // PayDao returns null when the payment went through and an error text otherwise,
                // which the event below turns into its success flag.
                String msg = PayDao.getInstance().pay(order, payType);
                event = new PayMembershipEvent(msg == null, order.getOrderNo(), msg);
            }
            EventBus.getDefault().post(event);
        });
    }

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
