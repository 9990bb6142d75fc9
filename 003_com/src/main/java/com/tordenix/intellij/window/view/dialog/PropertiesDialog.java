package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.AddAndPropertiesAdvancedWrapper;
import com.tordenix.intellij.ui.SshProfilePanelWrapper;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;

import java.util.List;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A machine's SSH login and advanced settings (tag, remark, jump host). An ECS instance's login is
 * kept as a saved host of the ECS type under its address, created here the first time.
 */
public class PropertiesDialog extends DialogWrapper {
    private static final Logger logger = LogManager.getLogger(PropertiesDialog.class);

    private final Host host;
    private final SshProfilePanelWrapper sshProfilePanelWrapper = new SshProfilePanelWrapper();
    private final AddAndPropertiesAdvancedWrapper advancedWrapper;
    private final JTabbedPane tabbedPane = new JTabbedPane();

    public PropertiesDialog(Machine machine, Project project) {
        super(project, true);
        this.host = findHost(machine);
        advancedWrapper = new AddAndPropertiesAdvancedWrapper(host.getId() == 0 ? null : host);
        if (host.getProfile() != null) {
            sshProfilePanelWrapper.fill(host.getProfile());
        } else {
            sshProfilePanelWrapper.getCreateNewProfileRadioButton().setSelected(true);
            sshProfilePanelWrapper.profileRadioButtonSelected(true);
        }
        advancedWrapper.getTagPanelWrapper().fill(host.getTag(), host.getRemark());
        sshProfilePanelWrapper.getTestConnectionButton().setVisible(false);
        tabbedPane.add("SSH", sshProfilePanelWrapper.getPanel());
        tabbedPane.add("Advanced", advancedWrapper.getPanel());
        setTitle("Properties " + machine.getIpString());
        init();
    }

    /** The saved host of the machine, or a new one (id 0) for an instance whose login is not saved. */
    static Host findHost(Machine machine) {
        if (machine.type == MachineType.HOST) {
            return machine.host;
        }
        String address = SshUtils.getPublicOrPrivateIp(machine.ecsInstance);
        try {
            List<Host> hosts = ServiceManager.getService(PersistService.class).getHostService()
                    .list(MachineType.ECS.id, 1, 10, 0, address);
            if (!hosts.isEmpty()) {
                return hosts.get(0);
            }
        } catch (Exception e) {
            logger.debug("failed to look up the instance's login", e);
        }
        Host host = new Host();
        host.setAddress(address);
        host.setHostType(MachineType.ECS.id);
        return host;
    }

    @Override
    protected JComponent createCenterPanel() {
        return tabbedPane;
    }

    @Override
    protected List<ValidationInfo> doValidateAll() {
        return sshProfilePanelWrapper.validate();
    }

    @Override
    protected void doOKAction() {
        host.setProfile(sshProfilePanelWrapper.generateProfileFromPanel());
        host.setTag(advancedWrapper.getTagPanelWrapper().getSelectedTag());
        host.setRemark(advancedWrapper.getTagPanelWrapper().getDescriptionTextField());
        host.setProxyId(advancedWrapper.getSelectedProxy() == null ? 0 : advancedWrapper.getSelectedProxy().getId());
        HostService hostService = ServiceManager.getService(PersistService.class).getHostService();
        try {
            if (host.getId() == 0) {
                hostService.add(host);
            } else {
                hostService.update(host);
            }
        } catch (Exception e) {
            logger.debug("failed to save the machine's login", e);
            Messages.showErrorDialog(e.getMessage(), "Error");
            return;
        }
        super.doOKAction();
    }
}
