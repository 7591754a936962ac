// Stand-in for the Play Billing Library's acknowledge timeout action (see i.java): tells the
// listener the request timed out.
package b.a.a.a;

public class h implements Runnable {
    private final b_2 listener;

    public h(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(m.j);
    }
}
