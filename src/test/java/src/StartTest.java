package src;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartShowsTheChooser() throws Exception {
        Harness h = new Harness();
        main m = h.start();
        System.out.println("current=" + h.current() + " menu=" + h.canvas().menu);
    }
}
