package app.trading;

/**
 * Both methods forward to the target whatever routeId is. onResolve uses post and accept uses
 * postNow. Each returns or delivers nothing else.
 */
public final class RoutedCallback implements Listener, Transformer {
    public final int routeId;
    public final EventRelay target;

    @Override
    public final Object onResolve(Object object) {
        switch (this.routeId) {
            default: {
                this.target.post(object);
                return null;
            }
            case 8: 
        }
        this.target.post(object);
        return null;
    }

    @Override
    public final void accept(Object object) {
        switch (this.routeId) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 9: 
            case 11: 
        }
        this.target.postNow(object);
    }

    public RoutedCallback(EventRelay target, int routeId) {
        this.routeId = routeId;
        this.target = target;
    }
}
