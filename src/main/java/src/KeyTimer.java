package src;

/**
 * Time budget of one server request. arm(n) is called right before a request; waitRequest calls
 * tickPoll() on each of its 250 ms polls and cancels the request, as for the back keys, once
 * expired is set. n is in seconds: four polls each.
 */
final class KeyTimer {

    boolean expired;
    private int ticksLeft;

    KeyTimer(MailMainScreen canvas) {
    }

    final void arm(int seconds) {
        this.ticksLeft = seconds * 4;
        this.expired = false;
    }

    final void tickPoll() {
        this.ticksLeft--;
        if (this.ticksLeft <= 0) {
            this.expired = true;
        }
    }
}
