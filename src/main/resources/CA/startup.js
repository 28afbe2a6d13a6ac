function greet() {
    ui.title.text = "Hello";
}
