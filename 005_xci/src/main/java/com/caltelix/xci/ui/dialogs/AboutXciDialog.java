package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.util.ButtonLayout;
import com.teamcenter.rac.util.HorizontalLayout;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Utilities;
import com.teamcenter.rac.util.VerticalLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class AboutXciDialog extends AbstractAIFDialog
{
    private final Logger logger = Logger.getLogger(AboutXciDialog.class);

	private final Registry registry = Registry.getRegistry(AboutXciDialog.class);

    public AboutXciDialog()
    {
        // Owned by the frame current at construction time, with true passed as the modal flag.
        super(Utilities.getCurrentFrame(), true);

        logger.debug("AboutXciDialog START");

        ImageIcon imageIcon = registry.getImageIcon("AboutXci.ICON");
        // A missing icon entry leaves the default window icon in place.
        if (imageIcon != null)
        {
            setIconImage(imageIcon.getImage());
        }

        // initialize dialog
        setBackground(Color.white);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window frees the dialog just as
        // the OK button does.
        setDefaultCloseOperation(2);
        setTitle(registry.getString("AboutXci.TITLE"));
        
        // install content pane
        Container contentPane = new Container();
        contentPane.setLayout(new VerticalLayout(2, 4, 4, 5, 5));
        contentPane.setBackground(Color.white);

        // panel holding the labels and the buttons
        final JPanel aboutPanel = new JPanel();

        // add top panel
        {
            JPanel topPanel = new JPanel();
            topPanel.setLayout(new HorizontalLayout(2, 4, 4, 5, 5));
            topPanel.setBackground(Color.white);
            
            // add XCI logo
            {
                JLabel logoImageLabel = new JLabel();
                
                ImageIcon logoIcon = registry.getImageIcon("AboutLogoXci.ICON");
                // Without a logo icon the label stays empty but still takes the left slot.
                if (logoIcon != null)
                {
                	logoImageLabel.setIcon(logoIcon);
                }
                topPanel.add("left", logoImageLabel);
            }
            
            {
                aboutPanel.setLayout(new VerticalLayout(2, 4, 4, 5, 5));
                aboutPanel.setBackground(Color.white);
                
                // add header label
                {
                    final JLabel headerLabel = new JLabel();
                    headerLabel.setBackground(Color.white);
                    headerLabel.setText(registry.getString("AboutXci.HEADER"));
                    Font font = getFont();
                    // Keeps the dialog font's name and size and only switches the style to bold.
                    headerLabel.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
                    aboutPanel.add("top", headerLabel);
                }

                // add version label
                {
                    final JLabel versionLabel = new JLabel();
                    versionLabel.setBackground(Color.white);
                    versionLabel.setText(
                    		MessageFormat.format(registry.getString("AboutXci.VERSION")
                    				,"3.14.0.0.12"));
                    aboutPanel.add("top", versionLabel);
                }

            	String AboutXci_DATE = "2025-10-14T12:32:38.93+0200";
            	
            	// Starts as the raw string so the build-date label still has text when parsing
            	// fails.
            	String AboutXci_DATE_FORMATTED = AboutXci_DATE;
            	
            	// Fallback year, kept only when the timestamp cannot be parsed.
            	String AboutXci_COPYRIGHT_YEAR = "2013";

                // add build date label
                {
                	try
                    {
                        // convert from ISO 8601 String format to Date
                    	Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").parse(AboutXci_DATE);
                        // convert Date to sensible format
                        AboutXci_DATE_FORMATTED = DateFormat.getDateInstance().format(date);
                        // get copyright date
                        AboutXci_COPYRIGHT_YEAR = new SimpleDateFormat("yyyy").format(date);
                    }
                    catch (ParseException e)
                    {

                    }
                	
                    final JLabel buildDateLabel = new JLabel();
                    buildDateLabel.setBackground(Color.white);
                    // The value is passed as argument {0}, so a registry pattern without that
                    // placeholder shows no date.
                    buildDateLabel.setText(
                    		MessageFormat.format(registry.getString("AboutXci.BUILDDATE")
                    				,AboutXci_DATE_FORMATTED));
                    aboutPanel.add("top", buildDateLabel);
                }

                // add copyright label
                {
                    final JLabel copyrightLabel = new JLabel();
                    copyrightLabel.setBackground(Color.white);
                    copyrightLabel.setText(
                    		MessageFormat.format(registry.getString("AboutXci.CR"), AboutXci_COPYRIGHT_YEAR));
                    aboutPanel.add("top", copyrightLabel);
                }
                
                topPanel.add("unbound", aboutPanel);
            }
            
            contentPane.add("unbound.nobind", topPanel);
        }
        
        {
            final JButton okButton = new JButton(registry.getString("ok"));
            okButton.setBackground(Color.white);
            okButton.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent actionevent)
                {
                    // Hides the dialog, then releases it through disposeDialog; the dialog keeps
                    // no result for its caller.
                    setVisible(false);
                    disposeDialog();
                }
            });

            final JPanel buttonsPanel = new JPanel(new ButtonLayout(1, 3, 5));
            buttonsPanel.setBackground(Color.white);
            buttonsPanel.add("unbound.nobind", okButton);
            // The button row goes at the bottom of the text panel, so it sits under the labels to
            // the right of the logo rather than across the whole dialog.
            aboutPanel.add("bottom", buttonsPanel);
            
        }
        
        // Installed only after every panel is filled, replacing the dialog's default content pane.
        setContentPane(contentPane);
        
        logger.debug("AboutXciDialog END");
    }
}
