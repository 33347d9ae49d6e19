/*
 * Runnable whose run does nothing; it only holds a done flag and arguments.
 */
package app.login;

public class LoginTask implements Runnable {
    public boolean done;
    public Object [] args;
    public LoginTask(Object [] args) { this.args = args; }
    public LoginTask() { }

    @Override
    public void run() {

    }
}
