package jalvavio.xtsb.school.frame.bean;

/**
 * 打印订单返回（未使用其字段）
 */
public class OrderPrintBean {
}
