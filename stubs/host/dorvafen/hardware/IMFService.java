package dorvafen.hardware;

/**
 * Test-only name of the terminal's firmware service interface. Its canonical name is the
 * descriptor of MFService.MFServiceStub, so ShadowServiceManager.addBinderService("MFFramework",
 * IMFService.class, standIn) attaches the stand-in under that descriptor and
 * MFServiceStub.asInterface hands back the stand-in itself.
 */
public interface IMFService extends MFService {
}
