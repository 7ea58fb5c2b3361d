/*
 * Declares five steps for creating a part. Every method returns void, so results must come back
 * through side effects or callbacks.
 */
package com.dalvovio.i2wenwen.module;

public interface CreatePartModuleInterface {

    void getUploadPath();

    void getDocsCode();

    void getVolumn();

    void createPart(String pdfPath);

    void createPartToServer();
}
