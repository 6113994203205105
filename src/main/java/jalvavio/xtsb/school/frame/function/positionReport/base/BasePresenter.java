package jalvavio.xtsb.school.frame.function.positionReport.base;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BasePresenter {

    void subscribe();


    void unsubscribe();
}
