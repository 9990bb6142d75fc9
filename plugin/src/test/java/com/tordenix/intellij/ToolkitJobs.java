package com.tordenix.intellij;

import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.intellij.openapi.components.ServiceManager;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the toolkit's job tests share: an account signed in, a Function Compute project, waiting on the event thread, finding a component. */
public final class ToolkitJobs {
    private ToolkitJobs() {
    }

    /** The account "default" with an access key, as the Accounts page keeps it, is the toolkit's account. */
    public static void signIn() {
        AccountModel account = new AccountModel("default");
        account.setAk("access-key");
        account.setSecret("access-secret");
        HashMap<String, AccountModel> all = new HashMap<>();
        all.put("default", account);
        AccountWrapper accounts = new AccountWrapper();
        accounts.setAllAccount(all);
        accounts.setDefaultProfile("default");
        ServiceManager.getService(AccountStore.class).setModel(accounts);
    }

    /** A new folder whose template.yml has the header lines, then the service "demo" with the functions given as name, handler, runtime. */
    public static Path functionProject(String prefix, String header, String... functions) throws IOException {
        StringBuilder template = new StringBuilder(header).append("Resources:\n  demo:\n    Type: 'Aliyun::Serverless::Service'\n");
        for (int i = 0; i < functions.length; i += 3) {
            template.append("    ").append(functions[i]).append(":\n      Type: 'Aliyun::Serverless::Function'\n      Properties:\n")
                    .append("        Handler: ").append(functions[i + 1]).append("\n        Runtime: ").append(functions[i + 2]).append('\n');
        }
        Path folder = Files.createTempDirectory(prefix);
        Files.writeString(folder.resolve("template.yml"), template, StandardCharsets.UTF_8);
        return folder;
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            SwingUtilities.invokeAndWait(() -> { });
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    public static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button with this text whose middle shows in the window, where the user clicks it; else null. */
    public static JButton reachable(Container window, String text) {
        return reachable(window, window, text);
    }

    private static JButton reachable(Container window, Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                Point middle = SwingUtilities.convertPoint(child, child.getWidth() / 2, child.getHeight() / 2, window);
                if (SwingUtilities.getDeepestComponentAt(window, middle.x, middle.y) == child) return (JButton) child;
            }
            JButton found = child instanceof Container ? reachable(window, (Container) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }
}
