/*
 * Adapts a gRPC Context to the OpenCensus ContextHandle interface. attach returns a handle to the
 * previously current context, which must then be passed to detach on the handle that was attached.
 */
package trace.context;

import io.grpc.Context;
import io.opencensus.trace.ContextHandle;

public class GrpcContextHandle implements ContextHandle {
    public final Context context;

    public GrpcContextHandle(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    @Override // io.opencensus.trace.ContextHandle
    public ContextHandle attach() {
        return new GrpcContextHandle(this.context.attach());
    }

    @Override // io.opencensus.trace.ContextHandle
    public void detach(ContextHandle contextHandle) {
        this.context.detach(((GrpcContextHandle) contextHandle).context);
    }
}
